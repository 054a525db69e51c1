package com.callalin.core.android;

import android.content.Context;

/** Holds the app's context for the SDK; set when the app first hands the SDK a context. */
public class NXPApplicationManager implements NXPContextInterface {
    private static final NXPApplicationManager instance = new NXPApplicationManager();
    private Context applicationContext;

    public static NXPApplicationManager getInstance() {
        return instance;
    }

    public void setApplicationContext(Context context) {
        applicationContext = context.getApplicationContext();
    }

    @Override
    public Context getApplicationContext() {
        return applicationContext;
    }
}
