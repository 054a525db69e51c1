package kr.co.callalin.npaccount.auth.result.model;

/** Portal account of the user. */
public class NXToyNexonUserInfo {
    public String nkUserId;
    public String nkNickname;
    public String nkEmail;
}
