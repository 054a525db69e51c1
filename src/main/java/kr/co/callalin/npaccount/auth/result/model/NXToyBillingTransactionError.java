package kr.co.callalin.npaccount.auth.result.model;

/** Why a billing transaction failed; code 0 when it did not. */
public class NXToyBillingTransactionError {
    public int code;
    public String message = "";

    @Override
    public String toString() {
        return "NXToyBillingTransactionError { code:" + code + ", message:" + message + " }";
    }
}
