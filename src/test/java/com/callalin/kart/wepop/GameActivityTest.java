/*
 * Robolectric tests that run WePopActivity through its lifecycle and the helpers the engine calls,
 * in landscape. Results come from two static recording lists, UnityPlayer.sentMessages (engine
 * messages, searched by engineGot) and GCloudAppLifecycle.Instance.calls (forwarded lifecycle
 * calls), and from the log under the NPAccount tag. Each test gets its activity from start() or an
 * ActivityController, and finds the splash view with splashOf.
 */
package com.callalin.kart.wepop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.ViewGroup;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.unity3d.player.UnityPlayer;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import standin.HostProcess;

/** The game activity as the app builds it, and the helpers that the engine calls on it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class GameActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Both lists are static, so clearing them before each test keeps one test from passing on
     * another's messages; the private static expansionFile of WePopUtils is reset by reflection
     * for the same reason.
     */
    @Before
    public void freshEngineAndObb() throws Exception {
        UnityPlayer.sentMessages.clear();
        GCloudAppLifecycle.Instance.calls.clear();
        Field obb = WePopUtils.class.getDeclaredField("expansionFile");
        obb.setAccessible(true);
        obb.set(null, null);
    }

    /**
     * Records are {object, method, argument} arrays, and all three must match exactly.
     */
    static boolean engineGot(String object, String method, String argument) {
        for (String[] message : UnityPlayer.sentMessages) {
            if (message[0].equals(object) && message[1].equals(method) && message[2].equals(argument)) return true;
        }
        return false;
    }

    /**
     * Runs the work queued on the main looper before the next check.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible.
     */
    static WePopActivity start() {
        return Robolectric.buildActivity(WePopActivity.class).setup().get();
    }

    /**
     * The content view's first child is the player; returns the player's first UnitySplashExt
     * child, or null once none is left.
     */
    static UnitySplashExt splashOf(Activity activity) {
        ViewGroup player = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < player.getChildCount(); i++) {
            if (player.getChildAt(i) instanceof UnitySplashExt) return (UnitySplashExt) player.getChildAt(i);
        }
        return null;
    }

    @Test
    public void startsThePlayerAndForwardsItsLifeToGCloudAndNPAccount() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("wepop://invite?room=7"));
        ActivityController<WePopActivity> controller = Robolectric.buildActivity(WePopActivity.class, link).setup();
        WePopActivity activity = controller.get();
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        assertTrue(splashOf(activity) != null);
        assertTrue(engineGot("_GameRoot", "OnOpenWithUrlScheme", "wepop://invite?room=7"));
        // containsAll checks presence only, not order, and allows other calls.
        assertTrue(GCloudAppLifecycle.Instance.calls.containsAll(List.of("onCreate WePopActivity", "onStart", "onResume")));

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // At launch the activity asks for storage read and write under request code 100.
        assertEquals(100, asked.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        activity.onRequestPermissionsResult(100, asked.requestedPermissions, new int[] {0, 0});
        // 0 is PERMISSION_GRANTED; the record joins the code, the names in brackets and the
        // results in brackets, as in onRequestPermissionsResult 100 [...] [0, 0].
        assertTrue(GCloudAppLifecycle.Instance.calls.contains("onRequestPermissionsResult 100 [" + String.join(", ", asked.requestedPermissions) + "] [0, 0]"));

        // A link delivered to the running activity reaches the engine just like the launch link.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("wepop://gift")));
        activity.onActivityResult(7, Activity.RESULT_OK, new Intent());
        assertTrue(engineGot("_GameRoot", "OnOpenWithUrlScheme", "wepop://gift"));
        // RESULT_OK is -1, hence onActivityResult 7 -1.
        assertTrue(GCloudAppLifecycle.Instance.calls.containsAll(List.of("onNewIntent wepop://gift", "onActivityResult 7 -1")));

        activity.onLowMemory();
        assertTrue(engineGot("AndroidPlatformCallback", "OnMemoryWarning", ""));
        activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // The size is sent as width/height in pixels, for example 1920/1080.
        assertTrue(engineGot("ScreenResolutionSystem", "OnAndroidScreenSizeChange", width + "/" + height));

        controller.pause().stop().destroy();
        assertTrue(GCloudAppLifecycle.Instance.calls.containsAll(List.of("onPause", "onStop", "onDestroy")));
        StringBuilder account = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NPAccount")) account.append(item.msg).append('\n');
        // The test expects exactly these lines in this order: start, resume, pause, stop and the
        // permission result add nothing under this tag, and teardown adds only billingDispose.
        assertEquals("onActivityCreated WePopActivity\nonNewIntent wepop://gift\nonActivityResult 7 -1\nbillingDispose\n", account.toString());
    }

    @Test
    public void theNativeHelpersInitOnlyOnceTheActivityHandedThemItsAssets() {
        // Without assets InitLib fails; starting the activity supplies them.
        WePopCppHelper.SetAssets(null);
        assertFalse(WePopCppHelper.InitLib());
        start();
        assertTrue(WePopCppHelper.InitLib());
    }

    @Test
    public void engineHelpersLogCopyQueryAndVibrate() throws Exception {
        WePopActivity activity = start();
        assertEquals("", activity.getTextFromClipboard());
        for (String text : new String[] {"player 1", "player 2"}) {
            activity.CopyTextToClipboard(text);
            // Idles between copy and read so any work the copy queued on the main looper runs
            // first.
            idle();
            assertEquals(text, activity.getTextFromClipboard());
        }

        File log = new File(app.getCacheDir(), "game.log");
        activity._OpenLogFile(log.getPath());
        // Text entries are written with a newline appended; an entry with bytes writes those
        // bytes, xy and a newline, and not its text.
        activity._Log("first", 0, null);
        activity._Log("bin", 3, new byte[] {'x', 'y', '\n'});
        activity._Flush();
        activity._CloseLogFile();
        assertEquals("first\nxy\n", Files.readString(log.toPath()));
        // The crash message keeps the text arguments, one per line, with the latest last.
        assertTrue(activity.getCrashExtraMessage().endsWith("first\nbin\n"));
        assertFalse(activity.getCrashExtraMessage().contains("first"));

        assertEquals(35, activity.GetOSVersion());
        assertEquals(0, activity.HasHttpProxy());
        assertTrue(activity.GetFreeDiskSize() >= 0);
        // Shake's argument is in milliseconds; 200 reaches the vibrator unchanged.
        activity.Shake(200);
        assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void aPhotoFromTheGalleryOrTheCameraIsSavedAndHandedToTheEngine() throws Exception {
        WePopActivity activity = start();
        // Both paths below must write this same file.
        File saved = new File(activity.getDiskFileDir(), WePopActivity.FILE_NAME);

        // Source 2 opens the gallery on the external images content URI; the picked URI is then
        // given three bytes to read.
        activity.TakePhoto(2, 100, 100, 90);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        Uri picked = Uri.parse("content://media/external/images/media/12");
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(saved.length() > 0);
        assertTrue(engineGot("PlayerAlbumSystem", "HandlePhoto", "image.png"));

        // Deleting the file and clearing the messages makes the camera half prove both effects on
        // its own.
        saved.delete();
        UnityPlayer.sentMessages.clear();
        // Source 1 starts the camera with an EXTRA_OUTPUT URI; the test writes the shot there
        // itself and returns no data intent.
        activity.TakePhoto(1, 100, 100, 90);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), new byte[] {4, 5, 6});
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(saved.length() > 0);
        assertTrue(engineGot("PlayerAlbumSystem", "HandlePhoto", "image.png"));
    }

    @Test
    public void batteryThermalAndPowerSaveChangesReachTheEngineWhileMonitored() {
        WePopActivity activity = start();
        activity.registerDeviceStateMonitor();
        // Advances the clock a second first, since later in this test a reading that follows
        // another within a second is ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // status 2 is BATTERY_STATUS_CHARGING; temperature is in tenths of a degree Celsius, so
        // 315 is 31.5, and both reach the engine as raw numbers.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", 2).putExtra("temperature", 315));
        idle();
        assertTrue(engineGot("AndroidPlatformCallback", "OnBatteryStateChanged", "2"));
        assertTrue(engineGot("AndroidPlatformCallback", "OnThermalStateChanged", "315"));

        // This reading comes without the clock moving, so the state stays 315; one second later
        // the same 330 is taken.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", 2).putExtra("temperature", 330));
        idle();
        assertEquals(315, activity.getThermalState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", 2).putExtra("temperature", 330));
        idle();
        assertEquals(330, activity.getThermalState());

        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        idle();
        // Power save on reaches the engine as 1.
        assertTrue(engineGot("AndroidPlatformCallback", "OnPowerSaveModeChanged", "1"));
        assertTrue(activity.isPowerSaveMode());

        activity.unregisterDeviceStateMonitor();
        UnityPlayer.sentMessages.clear();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("status", 3).putExtra("temperature", 300));
        idle();
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        // After unregistering, readings send nothing and the thermal state reads -1.
        assertEquals(-1, activity.getThermalState());
    }

    @Test
    public void theSplashPlaysTheIntroFromTheObbUntilItEndsOrIsReleased() throws Exception {
        HostProcess.mountStorage();
        byte[] video = "not really an mp4".getBytes();
        // Version code 1 in the name matches what getVersionCode reports, as GameToolsTest checks.
        File obb = new File(app.getObbDir(), "main.1." + app.getPackageName() + ".obb");
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            ZipEntry entry = new ZipEntry("assets/PlatformAssets/Android/video/Intro.mp4");
            // ZipOutputStream needs the size and CRC before putNextEntry for a STORED entry.
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(video.length);
            CRC32 crc = new CRC32();
            crc.update(video);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(video);
        }
        // Every opened source reports a 3000 ms duration and no preparation delay, so the fake
        // bytes play as a three-second video.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3000, 0));

        WePopActivity activity = start();
        UnitySplashExt splash = splashOf(activity);
        splash.surfaceCreated(splash.getHolder());
        idle();
        // A 1280x720 video must give the splash the same ratio, 1280/720 or about 1.78, within
        // 0.01; mid-video, SplashHasFinish is 0.
        splash.onVideoSizeChanged(null, 1280, 720);
        assertEquals(0, activity.SplashHasFinish());
        android.view.ViewGroup.LayoutParams frame = splash.getLayoutParams();
        assertEquals(1280f / 720f, (float) frame.width / frame.height, 0.01f);
        // Advancing three seconds, the video's length, ends playback and flips the result to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, activity.SplashHasFinish());

        activity.ReleaseSplash();
        // Removal may happen later, so the test polls up to 100 times, 10 ms apart, idling each
        // time; the finished state stays 1 after release.
        for (int i = 0; i < 100 && splashOf(activity) != null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNull(splashOf(activity));
        assertEquals(1, activity.SplashHasFinish());
        obb.delete();
    }
}
