/*
 * Mirrors the platform UI library's system, light and dark interface styles as a local enum,
 * converting both ways by matching constants and mapping each style to a fixed integer code.
 */
package kr.co.callalin.npaccount.util

import com.callalin.platform.ui.util.NUIUserInterfaceStyle

enum class NPUserInterfaceStyle {

  SYSTEM,
  LIGHT,
  DARK;

  /**
   * Codes are written out per constant, so SYSTEM stays 0, LIGHT 1 and DARK 2 even if the
   * constants are reordered.
   */
  fun toInt(): Int {
    return when (this) {
      SYSTEM -> 0
      LIGHT -> 1
      DARK -> 2
    }
  }

  fun toNUIUserInterfaceStyle(): NUIUserInterfaceStyle {
    return when (this) {
      SYSTEM -> NUIUserInterfaceStyle.SYSTEM
      LIGHT -> NUIUserInterfaceStyle.LIGHT
      DARK -> NUIUserInterfaceStyle.DARK
    }
  }

  companion object Convert {

    @JvmStatic
    fun valueOf(nuiUIStyle: NUIUserInterfaceStyle): NPUserInterfaceStyle {
      return when (nuiUIStyle) {
        NUIUserInterfaceStyle.SYSTEM -> SYSTEM
        NUIUserInterfaceStyle.LIGHT -> LIGHT
        NUIUserInterfaceStyle.DARK -> DARK
      }
    }
  }
}
