package com.callalin.core.android;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The SDK's settings from the app's manifest meta-data: the service id (NPAccountServiceID) and the
 * account server's URL (NPAccountServerURL).
 */
public class NXPApplicationConfigManager {
    private static NXPApplicationConfigManager instance;
    private final Bundle metaData;

    private NXPApplicationConfigManager(Bundle metaData) {
        this.metaData = metaData == null ? new Bundle() : metaData;
    }

    public static synchronized void initialize(NXPContextInterface context) {
        try {
            android.content.Context app = context.getApplicationContext();
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            instance = new NXPApplicationConfigManager(info.metaData);
        } catch (PackageManager.NameNotFoundException e) {
            instance = new NXPApplicationConfigManager(null);
        }
    }

    /** With strict, a call before initialize throws; without, it gives null. */
    public static synchronized NXPApplicationConfigManager getInstance(boolean strict) {
        if (instance == null && strict) throw new IllegalStateException("NXPApplicationConfigManager is not initialized");
        return instance;
    }

    public static NXPApplicationConfigManager getInstance() {
        return getInstance(true);
    }

    public String getServiceId() {
        return String.valueOf(metaData.get("NPAccountServiceID"));
    }

    public String getServerUrl() {
        return metaData.getString("NPAccountServerURL");
    }
}
