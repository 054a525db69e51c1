package kr.co.callalin.npaccount.auth.result.internal.model;

/** NJ account of the user, as the server sends it. */
public class NJUserInfo {
    public String njUserId;
    public String njNickname;
}
