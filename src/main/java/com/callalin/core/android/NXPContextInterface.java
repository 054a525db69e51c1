package com.callalin.core.android;

import android.content.Context;

/** Gives the SDK the app's context. */
public interface NXPContextInterface {
    Context getApplicationContext();
}
