package kr.co.callalin.npaccount.auth.result.model;

/** Arena account of the user. */
public class NXPToyArenaUserInfo {
    public String arenaUserNo;
    public String arenaNickname;
}
