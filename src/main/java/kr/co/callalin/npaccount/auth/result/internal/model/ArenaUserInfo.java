package kr.co.callalin.npaccount.auth.result.internal.model;

/** Arena account of the user, as the server sends it. */
public class ArenaUserInfo {
    public String arenaUserNo;
    public String arenaNickname;
}
