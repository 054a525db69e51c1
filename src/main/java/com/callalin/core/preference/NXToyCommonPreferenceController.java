/*
 * Keeps one boolean per permission in the "NXToyCommonPref" preferences, under "firstTimeAsking_"
 * followed by the permission name. Each call opens the preferences again through
 * NXPApplicationManager's context, so that context must be set before any call here.
 */
package com.callalin.core.preference;

import android.content.SharedPreferences;

import com.callalin.core.android.NXPApplicationManager;

/** The SDK's own flags, kept in the app's preferences. */
public class NXToyCommonPreferenceController {
    private static final NXToyCommonPreferenceController instance = new NXToyCommonPreferenceController();

    public static NXToyCommonPreferenceController getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        return NXPApplicationManager.getInstance().getApplicationContext().getSharedPreferences("NXToyCommonPref", 0);
    }

    /** Whether the permission has not been asked for yet. */
    public boolean isFirstTimeAskingPermission(String permission) {
        // A permission with no stored flag counts as first-time, because the default read is true.
        return preferences().getBoolean("firstTimeAsking_" + permission, true);
    }

    public void firstTimeAskingPermission(String permission, boolean isFirstTime) {
        preferences().edit().putBoolean("firstTimeAsking_" + permission, isFirstTime).apply();
    }
}
