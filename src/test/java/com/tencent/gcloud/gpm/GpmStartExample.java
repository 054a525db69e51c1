package com.tencent.gcloud.gpm;

import android.app.Application;
import android.content.ComponentCallbacks2;
import com.tencent.gcloud.gpm.apm.TrimMemMgr;
import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example (README): the GPM SDK's native start, which the game's engine scripts call, builds the
 * cloud-control strategy and the memory watcher for the app; then Android trims memory.
 */
@RunWith(RobolectricTestRunner.class)
public class GpmStartExample {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        APMCCStrategy strategy = new APMCCStrategy(true);
        new TrimMemMgr(app, strategy);
        System.out.println("MEM_STATE " + strategy.isFeatureEnabled("MEM_STATE") + ", PSS every " + strategy.getPssIntervals() + " s");
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        for (long[] post : GPMNativeHelper.memoryPosts) {
            System.out.println("postMemoryStatus(" + post[0] + ", " + post[1] + ", " + post[2] + ")");
        }
    }
}
