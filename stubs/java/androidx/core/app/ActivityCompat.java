// Stand-in for androidx.core's ActivityCompat (an AAR on a registry that can't be reached): the members called,
// done on the framework's own calls.
package androidx.core.app;

import android.app.Activity;
import androidx.core.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
