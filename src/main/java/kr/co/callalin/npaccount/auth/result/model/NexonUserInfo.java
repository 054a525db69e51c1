package kr.co.callalin.npaccount.auth.result.model;

/** Portal account of the user, as the server sends it. */
public class NexonUserInfo {
    public String nkUserId;
    public String nkNickname;
    public String nkEmail;
}
