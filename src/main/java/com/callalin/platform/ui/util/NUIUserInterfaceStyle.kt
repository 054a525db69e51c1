package com.callalin.platform.ui.util

/** The SDK screens' theme: the system's, light or dark. */
enum class NUIUserInterfaceStyle {
    SYSTEM,
    LIGHT,
    DARK
}
