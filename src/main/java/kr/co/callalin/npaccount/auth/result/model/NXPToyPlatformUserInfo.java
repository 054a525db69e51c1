package kr.co.callalin.npaccount.auth.result.model;

/** Platform account of the user. */
public class NXPToyPlatformUserInfo {
    public String platformUserId;
    public int platformType;
}
