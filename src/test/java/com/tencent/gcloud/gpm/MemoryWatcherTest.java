/*
 * Tests TrimMemMgr and APMCCStrategy against cloud-control settings written to a temporary
 * properties file, whose path reaches APMCCStrategy through the gpm.cloudcontrol system property.
 * Each call to strategy also empties GPMNativeHelper.memoryPosts, where posted memory states are
 * read back as arrays of {1 or 2, trim level, PSS}. The throttle is checked by rewriting
 * TrimMemMgr's private mLastPostTime, which is kept in whole seconds, through reflection.
 */
package com.tencent.gcloud.gpm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.os.Debug;
import com.tencent.gcloud.gpm.apm.TrimMemMgr;
import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The memory watcher posts trims and low memory when cloud control turns MEM_STATE on. */
@RunWith(RobolectricTestRunner.class)
public class MemoryWatcherTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private APMCCStrategy strategy(String settings) throws Exception {
        File file = File.createTempFile("cloudcontrol", ".properties");
        file.deleteOnExit();
        Files.writeString(file.toPath(), settings);
        // The property is set before the strategy is built and is cleared after each test, so
        // later tests run with default settings.
        System.setProperty("gpm.cloudcontrol", file.getPath());
        GPMNativeHelper.memoryPosts.clear();
        return new APMCCStrategy(false);
    }

    @After
    public void defaultSettings() {
        System.clearProperty("gpm.cloudcontrol");
    }

    /** Sets the last post to that many whole seconds ago, early in a second so that the next call sees the same second. */
    private static void lastPostSecondsAgo(TrimMemMgr watcher, int seconds) throws Exception {
        while (System.currentTimeMillis() % 1000 > 500) Thread.sleep(20);
        Field last = TrimMemMgr.class.getDeclaredField("mLastPostTime");
        last.setAccessible(true);
        // The value is in epoch seconds: at 1000.3 s, a call with 8 stores 992.
        last.setLong(watcher, System.currentTimeMillis() / 1000 - seconds);
    }

    @Test
    public void trimAndLowMemoryArePostedAtMostOnceInEightSecondsUntilDestroyed() throws Exception {
        TrimMemMgr watcher = new TrimMemMgr(app, strategy("mEnabledMemState=true"));
        // The first trim is posted at once, as {1, level, PSS}.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertEquals(1, GPMNativeHelper.memoryPosts.size());
        assertArrayEquals(new long[] {1, ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW, Debug.getPss()}, GPMNativeHelper.memoryPosts.get(0));

        app.onLowMemory();
        lastPostSecondsAgo(watcher, 8);
        // Eight seconds after the last post is still inside the window, so neither low-memory call
        // is posted.
        app.onLowMemory();
        assertEquals(1, GPMNativeHelper.memoryPosts.size());
        lastPostSecondsAgo(watcher, 9);
        // At nine seconds the low-memory call is posted, as {2, 0, PSS}.
        app.onLowMemory();
        assertArrayEquals(new long[] {2, 0, Debug.getPss()}, GPMNativeHelper.memoryPosts.get(1));

        watcher.backgroud();
        watcher.foreground();
        watcher.onDestroy();
        lastPostSecondsAgo(watcher, 10);
        // After onDestroy, a trim ten seconds after the last post is no longer posted.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        assertEquals(2, GPMNativeHelper.memoryPosts.size());
    }

    @Test
    public void withMemStateOffNothingIsRegisteredOrPosted() throws Exception {
        // With MEM_STATE off, neither trims nor low memory are posted.
        new TrimMemMgr(app, strategy("mEnabledMemState=false"));
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        app.onLowMemory();
        assertTrue(GPMNativeHelper.memoryPosts.isEmpty());
    }

    @Test
    public void tagsMapToTheirFlagsAndIntervalsComeFromCloudControl() throws Exception {
        // MARK_LEVEL_LOAD_COMPLETED follows mEnabledLevelFunc and CHECK_DECLS_BY_QCC_SYNC follows
        // mEnabledDCLSFunc. POST_NETWORK_LATENCY reads true and SET_SERVERINFO false without keys
        // here, an unknown tag reads false, and the battery interval is 2 without a key.
        APMCCStrategy strategy = strategy("mEnabledModule=true\nmEnabledLevelFunc=true\nmEnabledDCLSFunc=false\nmPssIntervals=30\nmTopCommandIntervals=9\n");
        assertTrue(strategy.checkModuleEnabled());
        assertTrue(strategy.isFeatureEnabled("MARK_LEVEL_LOAD_COMPLETED"));
        assertFalse(strategy.isFeatureEnabled("CHECK_DECLS_BY_QCC_SYNC"));
        assertTrue(strategy.isFeatureEnabled("POST_NETWORK_LATENCY"));
        assertFalse(strategy.isFeatureEnabled("SET_SERVERINFO"));
        assertFalse(strategy.isFeatureEnabled("NO_SUCH_TAG"));
        assertEquals(30, strategy.getPssIntervals());
        assertEquals(9, strategy.getTopCommandIntervals());
        assertEquals(2, strategy.getBatteryIntervals());
    }
}
