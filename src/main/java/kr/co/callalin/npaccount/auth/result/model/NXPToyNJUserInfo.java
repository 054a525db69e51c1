package kr.co.callalin.npaccount.auth.result.model;

/** NJ account of the user. */
public class NXPToyNJUserInfo {
    public String njUserId;
    public String njNickname;
}
