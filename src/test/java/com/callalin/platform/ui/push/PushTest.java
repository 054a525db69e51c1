/*
 * Drives NUIFcmUtil, NUIUserActivityDetection and NUIBaseFcmMessagingServiceImpl against a
 * WePopActivity that has been set up, and checks the results through Robolectric's shadows of the
 * package, notification and alarm managers. Callbacks from the code under test are recorded as
 * strings in heard, and await polls the main looper for results that arrive from other threads.
 * One test follows the FCM token through a missing Play services package, the notification
 * permission request, upload to LoopbackServer, version changes and a failed fetch. The others
 * cover channel sounds, pushes held until an activity transition or their alarm, and restoring
 * held pushes from preferences.
 */
package com.callalin.platform.ui.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.kart.wepop.WePopActivity;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.DetectedActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import kotlin.Unit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import standin.HostProcess;
import standin.LoopbackServer;

/** Push set-up with the token cache, and pushes held back until the user's activity changes or an hour passes. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The UTC timestamp layout that minutesAgo uses for a held push's log time.
     */
    private static final String TIME = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance for every test method, so each test gets its own freshly
     * set-up activity.
     */
    private final WePopActivity game = Robolectric.buildActivity(WePopActivity.class).setup().get();
    private final List<String> heard = new ArrayList<>();

    @Before
    public void answerTheGamesStorageRequest() {
        // Grants the permission request that is still pending on the activity after its setup.
        HostProcess.answerPermissions(game, true);
    }

    @After
    public void signOut() {
        // Clears the login that a test sets, so the next test starts without a session.
        NXToySessionManager.getInstance().setSession(null);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of a main-looper idle plus a 10 ms sleep, about three seconds, before
        // the final assertion fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private boolean initialize() {
        // The callback records "code message". It returns Unit because the callback is a Kotlin
        // function type.
        return new NUIFcmUtil().initializeFCM(game, true, (code, message) -> {
            heard.add(code + " " + message);
            return Unit.INSTANCE;
        });
    }

    private void installPackage(String name, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = versionCode;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.enabled = true;
        // The token test calls this again for the app's own package to give it a new versionCode.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void grantLastRequest() {
        HostProcess.answerPermissions(game, true);
    }

    @Test
    public void aTokenIsFetchedOnceAVersionAfterTheNotificationPermissionIsAsked() throws Exception {
        NXToySessionManager.getInstance().setSession(new NXToySession(NXToyLoginType.LoginTypeEmail.getValue(), "Mina", "NPA123", "token-1"));
        try (LoopbackServer server = new LoopbackServer()) {
            // With no com.google.android.gms package installed, initialize returns false and
            // reports code 1.
            assertFalse(initialize());
            assertEquals(List.of("1 " + NUIFcmUtil.GOOGLE_PLAY_STORE_NOT_AVAILABLE), heard);

            installPackage("com.google.android.gms", 1);
            // With the package present, initialize returns true and asks for POST_NOTIFICATIONS,
            // and nothing new is reported until that request is answered.
            assertTrue(initialize());
            assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
            assertEquals(1, heard.size());
            grantLastRequest();
            String token = FirebaseMessaging.getInstance().getToken().getResult();
            // Granting the permission adds code 0 with an empty message, and the fetched token is
            // cached.
            assertEquals(List.of("1 " + NUIFcmUtil.GOOGLE_PLAY_STORE_NOT_AVAILABLE, "0 "), heard);
            assertEquals(token, new NUIFcmUtil().getRegistrationToken(app));

            // Once a token is cached, another initialize uploads it to the server under
            // pushTokens, keyed by the session token "token-1", and reports a third result.
            initialize();
            await(() -> server.data.has("pushTokens"));
            assertEquals(token, server.data.getAsJsonObject("pushTokens").get("token-1").getAsString());
            assertEquals(3, heard.size());
            assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);

            // Raising the app's versionCode to 2 makes the cached token read as empty. The next
            // initialize stores the token again and records version 2 in NPAccountGCMPref.
            installPackage(app.getPackageName(), 2);
            assertEquals("", new NUIFcmUtil().getRegistrationToken(app));
            initialize();
            assertEquals(token, new NUIFcmUtil().getRegistrationToken(app));
            assertEquals(2, app.getSharedPreferences("NPAccountGCMPref", Context.MODE_PRIVATE).getInt("appVersion", 0));

            NUIFcmUtil.Companion.deleteInstanceId(true);
            // After the instance id is deleted, the next fetch yields a different token.
            await(() -> !token.equals(FirebaseMessaging.getInstance().getToken().getResult()));

            // A failed fetch is reported once.
            installPackage(app.getPackageName(), 3);
            // Version 3 makes the cache stale, so initialize has to fetch again. The finally block
            // resets the failure so that later fetches succeed.
            heard.clear();
            FirebaseMessaging.failure = new java.io.IOException("offline");
            try {
                initialize();
                shadowOf(Looper.getMainLooper()).idle();
            } finally {
                FirebaseMessaging.failure = null;
            }
            assertEquals(1, heard.size());
            // The report ends with the exception's message.
            assertTrue(heard.get(0).endsWith("offline"));
        }
    }

    @Test
    public void channelsGetTheirSoundAndTheDefaultIdFollowsTheService() {
        NUIFcmUtil.Companion.createNotificationChannel(app, "events", "Events", "custom_sound_1");
        NotificationChannel channel = ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("events");
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/raw/custom_sound_1"), channel.getSound());
        assertEquals("wepop_general_default", NUIFcmUtil.Companion.getDefaultChannelId());
    }

    private void detectActivity() throws Exception {
        // The explanation dialog must be accepted before the ACTIVITY_RECOGNITION request is made.
        // That request is then granted, and the callback adds "asked".
        new NUIUserActivityDetection().requestActivityDetection(game, () -> {
            heard.add("asked");
            return Unit.INSTANCE;
        });
        AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
        explain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.ACTIVITY_RECOGNITION, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        grantLastRequest();
    }

    private void push(String pushId, String message) {
        // Each push uses a new service built through Robolectric, so its create step has run
        // before the message arrives.
        NUIBaseFcmMessagingServiceImpl service = Robolectric.buildService(NUIBaseFcmMessagingServiceImpl.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("app").setMessageId("m" + pushId).addData("pushId", pushId).addData("message", message).build());
    }

    private List<Notification> shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification shownFor(String message) {
        for (Notification notification : shown()) {
            if (message.equals(notification.extras.getString("message"))) return notification;
        }
        throw new AssertionError("not shown: " + message);
    }

    @Test
    public void heldPushesShowOnANewTransitionOrWhenTheirHourIsUp() throws Exception {
        NUIUserActivitySharedPreference preference = new NUIUserActivitySharedPreference(app);
        // Before detection is granted, a push is shown at once.
        push("1000", "Shown at once");
        assertEquals(1, shown().size());

        detectActivity();
        assertEquals(List.of("asked"), heard);
        // Once detection is granted, pushes are delayed: 1001 is kept in the preference and an
        // alarm is scheduled, and nothing new is shown.
        assertTrue(new NUIUserActivityDetection().isPushDelay(app));
        push("1001", "Energy is full");
        assertEquals(1, shown().size());
        assertTrue(preference.getPushInfoList().containsKey("1001"));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // A WALKING enter transition shows the held push with afterActionInfo "[WALKING_ENTER]",
        // clears the held list and the alarm, and stores the transition as the previous action.
        List<ActivityTransitionEvent> walking = List.of(new ActivityTransitionEvent(DetectedActivity.WALKING, ActivityTransition.ACTIVITY_TRANSITION_ENTER, 0));
        ActivityRecognition.sendTransitions(app, walking);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shown().size());
        assertEquals("[WALKING_ENTER]", new com.google.gson.Gson().fromJson(shownFor("Energy is full").extras.getString("activityDetectionLogInfo"), Map.class).get("afterActionInfo"));
        assertTrue(preference.getPushInfoList().isEmpty());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals("[WALKING_ENTER]", preference.getPreviousActionInfo());

        // The same transition again does not release 1002. Firing its alarm does, and the log then
        // marks it isPushTimeout with afterActionInfo "UNKNOWN".
        push("1002", "Gift arrived");
        ActivityRecognition.sendTransitions(app, walking);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shown().size());
        ShadowAlarmManager.ScheduledAlarm timeout = shadowOf(alarms).getNextScheduledAlarm();
        timeout.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, shown().size());
        Map<?, ?> log = new com.google.gson.Gson().fromJson(shownFor("Gift arrived").extras.getString("activityDetectionLogInfo"), Map.class);
        assertEquals(Boolean.TRUE, log.get("isPushTimeout"));
        assertEquals("UNKNOWN", log.get("afterActionInfo"));

        heard.clear();
        // With the permission already granted, the callback runs before the call returns, without
        // any dialog being clicked.
        new NUIUserActivityDetection().requestActivityDetection(game, () -> {
            heard.add("asked again");
            return Unit.INSTANCE;
        });
        assertEquals(List.of("asked again"), heard);
    }

    private static String minutesAgo(long minutes) {
        SimpleDateFormat format = new SimpleDateFormat(TIME, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Returns the time a given number of minutes before now, in the TIME layout and in UTC.
        return format.format(new Date(System.currentTimeMillis() - minutes * 60_000L));
    }

    @Test
    public void aRestoreReschedulesPushesOfTheLastHourForTheRestOfItAndDropsOlderOnes() {
        NUIUserActivitySharedPreference preference = new NUIUserActivitySharedPreference(app);
        // One push was held 20 minutes ago and one 61 minutes ago, so only the first is still
        // inside its hour.
        preference.addPushInfo("2001", new NUIPushInfo("recent", Map.of(), new NUIPushInfo.ActivityDetectionLogInfo(minutesAgo(20))));
        preference.addPushInfo("2002", new NUIPushInfo("old", Map.of(), new NUIPushInfo.ActivityDetectionLogInfo(minutesAgo(61))));
        long now = System.currentTimeMillis();

        new NUIUserActivityDetection().notificationRestore(app);
        assertEquals(List.of("2001"), new ArrayList<>(preference.getPushInfoList().keySet()));
        long at = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().getTriggerAtMs();
        // The remaining 40 minutes of 2001's hour set the alarm time. The 39 to 41 minute bounds
        // allow for the time the test itself takes to run.
        assertTrue(at - now > 39 * 60_000L && at - now < 41 * 60_000L);
    }
}
