package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationManager;
import com.callalin.platform.ui.base.NUINXLogDelegate;
import com.callalin.platform.ui.policy.permission.NUIRuntimePermission;

import java.lang.ref.WeakReference;

import kotlin.Unit;

import kr.co.callalin.mdev.android.permission.NXPRequestPermissionInfo;
import kr.co.callalin.npaccount.listener.NPRuntimePermissionListener;
import kr.co.callalin.npaccount.stats.NXLog;

/** The account SDK's facade: the game hands it its activity, results, intents and permission answers. */
public class NPAccount {
    private static final String TAG = "NPAccount";
    private static NPAccount instance;

    private Context applicationContext;
    private WeakReference<Activity> activity = new WeakReference<>(null);

    public static synchronized NPAccount getInstance() {
        if (instance == null) instance = new NPAccount();
        return instance;
    }

    public static NPAccount getInstance(Context context) {
        NPAccount account = getInstance();
        if (account.applicationContext == null) {
            account.applicationContext = context.getApplicationContext();
            NXPApplicationManager.getInstance().setApplicationContext(context);
            NXPApplicationConfigManager.getInstance().initialize(NXPApplicationManager.getInstance());
            NUINXLogDelegate.setNxLogDelegate(NXLog.getInstance());
        }
        if (context instanceof Activity) account.activity = new WeakReference<>((Activity) context);
        return account;
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        this.activity = new WeakReference<>(activity);
        Log.d(TAG, "onActivityCreated " + activity.getClass().getSimpleName());
    }

    /** Asks Android for the info's permissions; the listener hears the answer from onRequestPermissionsResult. */
    public void requestPermissions(Activity activity, NXPRequestPermissionInfo info, int requestCode, NPRuntimePermissionListener listener) {
        NUIRuntimePermission.INSTANCE.requestPermissionsWithoutExplanation(activity, info.getPermissions(), requestCode,
                (code, permissions, grantResults) -> {
                    listener.onResult(code, permissions, grantResults);
                    return Unit.INSTANCE;
                });
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        NUIRuntimePermission.INSTANCE.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent " + intent.getDataString());
    }

    public void billingDispose() {
        Log.d(TAG, "billingDispose");
    }
}
