package com.callalin.core.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The SDK's settings from the app's manifest meta-data: the service id (NPAccountServiceID) and the
 * account server's URL (NPAccountServerURL). They are read when the manager is initialized.
 */
public class NXPApplicationConfigManager {
    private static final NXPApplicationConfigManager instance = new NXPApplicationConfigManager();
    private Bundle metaData;

    /** With strict, a manager that is not initialized yet throws. */
    public static NXPApplicationConfigManager getInstance(boolean strict) {
        if (strict && instance.metaData == null) throw new IllegalStateException("NXPApplicationConfigManager is not initialized");
        return instance;
    }

    public static NXPApplicationConfigManager getInstance() {
        return instance;
    }

    public synchronized void initialize(NXPContextInterface contextInterface) {
        Context context = contextInterface.getApplicationContext();
        Bundle read = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            read = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // no settings: the defaults below
        }
        metaData = read == null ? new Bundle() : read;
    }

    public String getServiceId() {
        return String.valueOf(getInstance(true).metaData.get("NPAccountServiceID"));
    }

    public String getServerUrl() {
        return getInstance(true).metaData.getString("NPAccountServerURL");
    }
}
