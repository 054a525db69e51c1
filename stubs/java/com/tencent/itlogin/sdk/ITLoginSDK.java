// Stand-in for the ITLogin SSO SDK (sign-in service, not rebuilt). Signing in always succeeds: it issues a new
// credential (a random key) and tells the listeners, as the SDK does once its login page returns.
package com.tencent.itlogin.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import com.tencent.itlogin.component.ITLoginAuthListener;
import com.tencent.itlogin.entity.Credential;
import com.tencent.itlogin.network.ITLoginError;
import java.util.UUID;

public class ITLoginSDK {
    private static Credential credential;
    static int loginRequestCode = 100;

    public static Credential getLoginInfo(Context context) {
        return credential;
    }

    public static void logout(Context context) {
        credential = null;
    }

    public static void configITLogin(int themeRes, String appName, int logoRes, int requestCode) {
        loginRequestCode = requestCode;
    }

    public static void disableOutlookLogin(boolean disable) {
    }

    /** The sign-in page's work: the user signs in and gets a credential. */
    static void signIn() {
        credential = new Credential(UUID.randomUUID().toString().replace("-", ""));
    }

    public static void validateLogin(Activity activity, ITLoginAuthListener listener) {
        if (credential != null) listener.onAuthSuccess();
        else listener.onAuthFailure(new ITLoginError(401, "not logged in"));
    }

    /** The login page's result, handed on by the activity that started it. */
    public static void onResult(int resultCode, Intent data, ITLoginListener listener, Activity activity) {
        if (resultCode != Activity.RESULT_OK) {
            listener.onLoginCancel();
            return;
        }
        signIn();
        listener.onLoginSuccess();
    }
}
