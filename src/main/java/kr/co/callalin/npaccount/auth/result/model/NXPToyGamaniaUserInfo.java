package kr.co.callalin.npaccount.auth.result.model;

/** Gamania account of the user. */
public class NXPToyGamaniaUserInfo {
    public String gamaniaUserId;
}
