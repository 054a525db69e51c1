package kr.co.callalin.npaccount.auth.result.internal.model;

/** The account's block (penalty), as the server sends it. */
public class NsrrsPenaltyInfo {
    public int type;
    public String reason;
    public String endDate;
}
