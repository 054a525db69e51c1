// Stand-in for androidx (AARs on a registry that can't be reached): a colour filter of a blend mode, on the framework's.
package androidx.core.graphics;

import android.graphics.BlendModeColorFilter;
import android.graphics.ColorFilter;

public class BlendModeColorFilterCompat {
    public static ColorFilter createBlendModeColorFilterCompat(int color, BlendModeCompat mode) {
        return new BlendModeColorFilter(color, mode.mode);
    }
}
