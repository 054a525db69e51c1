// Stand-in for androidx (AARs on a registry that can't be reached): the blend modes used.
package androidx.core.graphics;

public enum BlendModeCompat {
    SRC_ATOP(android.graphics.BlendMode.SRC_ATOP),
    SRC_IN(android.graphics.BlendMode.SRC_IN);

    final android.graphics.BlendMode mode;

    BlendModeCompat(android.graphics.BlendMode mode) {
        this.mode = mode;
    }
}
