/*
 * Checks that launching MainActivity against a local device-report server that refuses the device
 * ends the process with exit code 0 after exactly one report. The launch runs inside
 * HostProcess.call, which yields the exit code, while the main looper is idled repeatedly so
 * asynchronous sign-in and report work can post back. The test then checks the captured report
 * body for the app id, the signed-in key and a 40-hex-digit device id, and checks the plugin log
 * for the refusal text.
 */
package com.tencent.ifm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import java.util.concurrent.locks.LockSupport;
import com.tencent.itlogin.sdk.ITLoginSDK;
import java.io.File;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.AndroidOpenSSL;
import standin.DeviceReportServer;
import standin.HostProcess;

/** The launcher signs in by SSO, reports the device, and ends the app when the report is refused. */
@RunWith(RobolectricTestRunner.class)
public class LaunchGateTest {
    @Test
    public void aRefusedDeviceReportEndsTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // MainActivity's static flags outlive a single test in the same JVM, so they are cleared
        // to start from an uninitialised, unreported state.
        MainActivity.bInit = false;
        MainActivity.bHaveReported = false;
        AndroidOpenSSL.install();
        try (DeviceReportServer server = new DeviceReportServer()) {
            Integer exit = HostProcess.call(() -> {
                Robolectric.buildActivity(MainActivity.class).setup();
                // 200 rounds of idling, each followed by a 50 ms park, give background threads up
                // to about 10 seconds of wall time to post their results to the main looper.
                for (int i = 0; i < 200; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    LockSupport.parkNanos(50_000_000L);
                }
            });
            assertEquals(Integer.valueOf(0), exit);
            assertEquals(1, server.reports.size());
            JSONObject report = new JSONObject(server.reports.get(0));
            assertEquals("wepop", report.getString("appid"));
            assertEquals(ITLoginSDK.getLoginInfo(app).getKey(), report.getString("ckey"));
            assertTrue(report.getString("deviceId").matches("[0-9a-f]{40}"));
        }
        String log = Files.readString(new File(app.getExternalFilesDir(null), "Logs/axplugin.log").toPath());
        assertTrue(log, log.contains("verify error device not registered"));
    }
}
