package standin;

import android.os.Environment;
import java.security.Permission;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's process as the host runs it here: System.exit from the app ends its run, not the test JVM.
 * call() runs a step of the app and returns the exit status the app asked for, or null.
 */
public final class HostProcess {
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

    public static Integer call(Runnable step) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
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
