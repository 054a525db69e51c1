// Stand-in for the material components (an AAR on a registry that can't be reached): a progress indicator that shows and hides itself.
package com.google.android.material.progressindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class BaseProgressIndicator extends ProgressBar {
    public static final int SHOW_NONE = 0;
    public static final int SHOW_OUTWARD = 1;
    public static final int SHOW_INWARD = 2;
    private int showAnimationBehavior = SHOW_NONE;

    public BaseProgressIndicator(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    public int getShowAnimationBehavior() {
        return showAnimationBehavior;
    }

    public void setShowAnimationBehavior(int behavior) {
        showAnimationBehavior = behavior;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    public void setProgress(int progress, boolean animated) {
        setProgress(progress);
    }
}
