// Stand-in for the ITLogin SSO SDK (sign-in service, not rebuilt). When the activity resumes and nobody is signed
// in, the SDK shows its login page; here the user signs in at once and the login listener hears it.
package com.tencent.itlogin.component;

import android.app.Activity;
import com.tencent.itlogin.sdk.ITLoginListener;
import com.tencent.itlogin.sdk.ITLoginSDK;

public class ITLoginBaseActivityManager {
    private static final ITLoginBaseActivityManager instance = new ITLoginBaseActivityManager();
    private ITLoginAuthListener authListener;
    private ITLoginListener loginListener;

    public static ITLoginBaseActivityManager getInstance() {
        return instance;
    }

    public void init(Activity activity) {
    }

    public void onActivityCreate(Activity activity) {
    }

    public void setITLoginAuthListener(ITLoginAuthListener listener) {
        authListener = listener;
    }

    public void setITLoginListener(ITLoginListener listener) {
        loginListener = listener;
    }

    public void setLogLevel(byte level) {
    }

    public void onActivityPause() {
    }

    public void onActivityResume(Activity activity) {
        if (ITLoginSDK.getLoginInfo(activity) != null) {
            if (authListener != null) authListener.onAuthSuccess();
        } else if (loginListener != null) {
            ITLoginSDK.onResult(Activity.RESULT_OK, null, loginListener, activity);
        }
    }

    public void onActivityFinish() {
    }
}
