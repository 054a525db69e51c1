// Stand-in for the material components (an AAR on a registry that can't be reached): the toolbar, a framework Toolbar whose navigation icon can be tinted.
package com.google.android.material.appbar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.Toolbar;

public class MaterialToolbar extends Toolbar {
    public MaterialToolbar(Context context) {
        super(context);
    }

    public MaterialToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNavigationIconTint(int color) {
        if (getNavigationIcon() != null) getNavigationIcon().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}
