// Stand-in for the ITLogin SSO SDK (sign-in service, not rebuilt): the validation callbacks.
package com.tencent.itlogin.component;

import com.tencent.itlogin.network.ITLoginError;

public interface ITLoginAuthListener {
    void onAuthSuccess();

    void onAuthFailure(ITLoginError error);
}
