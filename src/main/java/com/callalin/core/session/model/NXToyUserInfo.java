package com.callalin.core.session.model;

/** The account's user info as the account server gives it. */
public class NXToyUserInfo {
    public String userId;
    public String nickname;
    public String countryCode;
}
