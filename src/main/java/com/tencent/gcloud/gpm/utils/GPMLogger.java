/*
 * Static helpers that send debug, info and error messages to Android's log under the single tag
 * GPM.
 */
package com.tencent.gcloud.gpm.utils;

import android.util.Log;

public class GPMLogger {
    private static final String TAG = "GPM";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
