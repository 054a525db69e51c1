/*
 * Forwards system memory-pressure callbacks to native code as memory status reports, throttled to
 * at most one report per window. The constructor registers a ComponentCallbacks2 on the given
 * Context only when the platform level allows it and the strategy enables "MEM_STATE", and
 * onDestroy unregisters it. Trim and low-memory callbacks share mLastPostTime, so a report from
 * either one holds back both for the window. The background and foreground calls only set or clear
 * mIsBackgroud.
 */
package com.tencent.gcloud.gpm.apm;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;

public class TrimMemMgr implements ActivityStatusChangedInterface {
    private Context mContext;
    private boolean mIsBackgroud;
    /**
     * Window in seconds, because the callbacks divide the millisecond clock by 1000; the check is
     * strictly greater, so after a post at second 100 the next one can go at 109.
     */
    private final int INTERVALS = 8;
    private long mLastPostTime;

    public TrimMemMgr(Context context, APMCCStrategy strategy) {
        super();
        mContext = context;
        // -1 marks that nothing has been posted yet, so the first callback always reports.
        mLastPostTime = -1;
        mIsBackgroud = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && strategy.isFeatureEnabled("MEM_STATE")) {
            mComponentCallbacks2 = new ComponentCallbacks2() {
                @Override
                public void onTrimMemory(int level) {
                    long now = System.currentTimeMillis() / 1000;
                    if (mLastPostTime == -1 || (now - mLastPostTime) > INTERVALS) {
                        // Kind 1 carries the trim level with the cached PSS value.
                        GPMNativeHelper.postMemoryStatus(1, level, PssFetcher.getsPssCache());
                        mLastPostTime = now;
                    }
                }

                @Override
                public void onConfigurationChanged(Configuration newConfig) {

                }

                @Override
                public void onLowMemory() {
                    long now = System.currentTimeMillis() / 1000;
                    if (mLastPostTime == -1 || (now - mLastPostTime) > INTERVALS) {
                        // Kind 2 has no level, so 0 is sent in its place.
                        GPMNativeHelper.postMemoryStatus(2, 0, PssFetcher.getsPssCache());
                        mLastPostTime = now;
                    }
                }
            };
            mContext.registerComponentCallbacks(mComponentCallbacks2);
        }
    }

    @Override
    public void backgroud() {
        mIsBackgroud = true;
    }

    @Override
    public void foreground() {
        if (mIsBackgroud) {
            mIsBackgroud = false;
        }
    }

    @Override
    public void onDestroy() {
        // The field stays null when registration was skipped in the constructor.
        if (mComponentCallbacks2 != null) {
            mContext.unregisterComponentCallbacks(mComponentCallbacks2);
        }
    }

    private ComponentCallbacks2 mComponentCallbacks2;



}
