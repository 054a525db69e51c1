/*
 * Runs one app activity under Robolectric by hand: it builds an Intent from system properties,
 * loads the activity class named by the intent's component and runs its setup inside
 * HostProcess.call while a DeviceReportServer and a LoopbackServer are open. Afterwards it prints
 * what the report server and UnityPlayer.sentMessages collected. When HostProcess.call returned an
 * exit code it prints that and stops; otherwise show prints the activity's decor view tree through
 * the recursive print and may save a PNG of the screen.
 */
package com.callalin.kart.wepop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import java.util.concurrent.locks.LockSupport;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import com.unity3d.player.UnityPlayer;
import standin.AndroidOpenSSL;
import standin.DeviceReportServer;
import standin.LoopbackServer;
import standin.HostProcess;

/**
 * The start command (README): launches the manifest's LAUNCHER activity, or the activity named by
 * -Dstart.activity, with -Dstart.data as the intent's data and -Dstart.extras="k=v;k2=v2" as its
 * extras, lets the main looper run and prints the view tree. Not part of the test suite; it asserts
 * nothing. With -Drobolectric.graphicsMode=NATIVE it also writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // An empty value means the property is unset, which selects the launcher intent below.
        String name = System.getProperty("start.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            // getLaunchIntentForPackage returns null when no activity in the package declares the
            // MAIN action with the LAUNCHER category.
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) {
                System.out.println("start: the manifest has no LAUNCHER activity in the build yet");
                return;
            }
        } else {
            intent = new Intent().setClassName(app, name);
        }
        String data = System.getProperty("start.data", "");
        // Setting data also replaces the action with ACTION_VIEW, so a launcher intent loses its
        // MAIN action.
        if (!data.isEmpty()) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(data));
        // Pairs are split at their first '=', so "a=1;b=x=y" gives a="1" and b="x=y". A pair with
        // no '=' or an empty key (eq <= 0) is skipped, as is the single empty string produced by
        // an unset property. Every extra is a String.
        for (String pair : System.getProperty("start.extras", "").split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("start: " + intent);
        // Both run before buildActivity, so they are already in place when setup drives the
        // activity's lifecycle.
        AndroidOpenSSL.install();
        HostProcess.mountStorage();
        // Both servers stay open through the output below and are closed in reverse order when the
        // block ends.
        try (DeviceReportServer reportServer = new DeviceReportServer(); LoopbackServer server = new LoopbackServer()) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            // A non-null result is reported below as the value the app passed to System.exit.
            Integer exit = HostProcess.call(() -> {
                controller.setup();
                // background work (tasks, servers) gets two seconds to post its results to the main thread
                for (int i = 0; i < 40; i++) {
                    // idle runs every task already posted to the main looper. The park between
                    // rounds gives other threads time to post more work.
                    shadowOf(Looper.getMainLooper()).idle();
                    LockSupport.parkNanos(50_000_000L);
                }
            });
            // The reports and engine messages are printed even when the app exited.
            for (String report : reportServer.reports) System.out.println("start: device report " + report);
            for (String[] message : UnityPlayer.sentMessages) System.out.println("start: engine got " + String.join(" ", message));
            if (exit != null) {
                System.out.println("start: the app ended with System.exit(" + exit + ")");
                return;
            }
            show(controller.get());
        }
    }

    private static void show(Activity activity) throws Exception {
        Class<?> type = activity.getClass();
        // isFinishing is true when the activity called finish during setup.
        System.out.println("start: " + type.getName() + (activity.isFinishing() ? " (finishing)" : ""));
        // The decor view is the window's root, so the printed tree also contains the framework
        // views that wrap the app's layout.
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // The width check is needed because Bitmap.createBitmap throws for a zero width or height,
        // which is what a view that was never laid out reports.
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode")) && root.getWidth() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // A relative path is resolved against the working directory. -Dstart.png selects
            // another file.
            File png = new File(System.getProperty("start.png", "target/start-screen.png"));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("start: screen written to " + png.getAbsolutePath());
        }
    }

    /**
     * Prints one line per view in depth-first pre-order, indenting each level by two more spaces.
     */
    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws Resources.NotFoundException, a RuntimeException, for
                // ids that do not come from resources, such as generated ids. In that case the raw
                // number is printed instead.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException unnamed) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView) line.append(" \"").append(((TextView) view).getText()).append('"');
        // Visible views get no tag, GONE views get " [gone]", and anything else (INVISIBLE) gets "
        // [invisible]".
        line.append(view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " [gone]" : " [invisible]");
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
