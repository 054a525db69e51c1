package kr.co.callalin.npaccount.auth.result.model;

/** The account's block (penalty) type. */
public class NXPToyNsrrsPenaltyInfo {
    public int type;

    public NXPToyNsrrsPenaltyInfo(int type) {
        this.type = type;
    }
}
