// Stand-in for the ITLogin SSO SDK (sign-in service, not rebuilt): the login callbacks.
package com.tencent.itlogin.sdk;

import com.tencent.itlogin.network.ITLoginError;

public interface ITLoginListener {
    void onLoginSuccess();

    void onLoginFailure(ITLoginError error);

    void onLoginCancel();

    void onFinishLogout(boolean isLogout);
}
