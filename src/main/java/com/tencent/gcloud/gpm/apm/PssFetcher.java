package com.tencent.gcloud.gpm.apm;

import android.os.Debug;

public class PssFetcher {
    private static long sPssCache = 0;

    /** Samples the process's PSS (KB) and keeps it as the last sample. */
    public static long getsPssCache() {
        sPssCache = Debug.getPss();
        return sPssCache;
    }
}
