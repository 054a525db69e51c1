package io.lorralor.android.apptest;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import io.lorralor.android.apptest.utility.SharedPreferenceManager;
import io.lorralor.sharedmodule.enum_.KmmSystemType;
import io.lorralor.sharedmodule.manager.KmmIdentityManager;
import java.time.Duration;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import standin.HostProcess;
import standin.LoopbackServer;

/**
 * Example (README): what the game's engine scripts do with the user-test SDK. They start it with the application,
 * log in with the game's identity at the SDK server (the stand-in), go to the background and back (the session log
 * is sent), and send an NX log event that an app-test event matches (its in-app survey opens on the next tick).
 */
@RunWith(RobolectricTestRunner.class)
public class AppTestSdkExample {
    @Test
    public void start() throws Exception {
        try (LoopbackServer server = new LoopbackServer()) {
            NexonGSMTKManager sdk = NexonGSMTKManager.INSTANCE;
            sdk.initContext(RuntimeEnvironment.getApplication());
            boolean[] loggedIn = {false};
            sdk.toyInitialize("wepop", "guid-1", "np-token-1", "http://localhost:" + LoopbackServer.PORT, false, true, false,
                    (ok, answer) -> {
                        System.out.println("login: " + ok);
                        loggedIn[0] = true;
                        return Unit.INSTANCE;
                    }, "release");
            HostProcess.until(100, () -> loggedIn[0]);

            ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
            game.pause().stop();
            HostProcess.until(100, () -> SharedPreferenceManager.INSTANCE.getSessionLog() == null);
            game.restart().resume();
            sdk.handleNXLog("StageClear", "{\"mode\":\"speed\",\"rank\":2}");
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));

            for (String[] request : server.requests) System.out.println(request[0] + " " + request[1]);
            Intent survey = shadowOf(game.get()).getNextStartedActivity();
            System.out.println("opened: " + survey.getComponent().getClassName() + " " + survey.getExtras());
            sdk.reset();
            KmmIdentityManager.INSTANCE.setServerUrlStr(null);
            KmmIdentityManager.INSTANCE.setSystemType(KmmSystemType.APP);
        }
    }
}
