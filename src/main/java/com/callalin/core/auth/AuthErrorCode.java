package com.callalin.core.auth;

/** Error codes of the sign-in and identity flows. */
public enum AuthErrorCode {
    UserCancel(2501),
    NotUsedGuestUserOrNotLoggedInUser(2502),
    VerifyParentalIdentityCancel(2503),
    NsrrsCommonBlock(2504);

    public final int value;

    AuthErrorCode(int value) {
        this.value = value;
    }
}
