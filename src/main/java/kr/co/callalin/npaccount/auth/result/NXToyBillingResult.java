/*
 * Pairs the error fields of NXToyResult with a ResultSet holding the billing transactions.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;

/** The result of a payment or a restore: its transactions. */
public class NXToyBillingResult extends NXToyResult {
    /**
     * A new result starts with an empty list, so it holds no transactions instead of null.
     */
    public ResultSet result = new ResultSet();

    public NXToyBillingResult(int errorCode, String errorText, String errorDetail) {
        // Passes 0 as the last argument, where NXToyTermsListResult passes its request tag.
        super(errorCode, errorText, errorDetail, 0);
    }

    public static class ResultSet extends NXClassInfo {
        public List<NXToyBillingTransaction> billingTransactions = new ArrayList<>();
    }
}
