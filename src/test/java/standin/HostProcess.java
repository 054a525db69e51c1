package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import java.security.Permission;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's process as the host runs it here: System.exit from the app ends its run, not the test JVM.
 * call() runs a step of the app and returns the exit status the app asked for, or null.
 */
public final class HostProcess {
    /**
     * The user answers the activity's pending permission request in the system's dialog: the permissions are
     * granted or denied, and the answer comes back to the activity as Android hands it back.
     */
    public static String[] answerPermissions(Activity activity, boolean grant) {
        Intent request = null;
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction())) request = next.intent;
        }
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        if (grant) shadowOf(activity.getApplication()).grantPermissions(names);
        else java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        return names;
    }

    /** A device's shared storage (sdcard), which gives the app its OBB folder. */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
    }

    public static final class Exited extends SecurityException {
        public final int status;

        Exited(int status) {
            super("the app called System.exit(" + status + ")");
            this.status = status;
        }
    }

    /**
     * Runs the main looper until the condition holds, as the app's other threads (servers, recorders) post their
     * results there; fails after the given number of 50 ms tries.
     */
    public static void until(int tries, BooleanSupplier condition) {
        for (int i = 0; i < tries; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            LockSupport.parkNanos(50_000_000L);
        }
        throw new AssertionError("timed out");
    }

    public static Integer call(Runnable step) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exited(status);
            }
        });
        try {
            step.run();
            return null;
        } catch (RuntimeException e) {
            for (Throwable cause = e; cause != null; cause = cause.getCause()) {
                if (cause instanceof Exited) return ((Exited) cause).status;
            }
            throw e;
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
