/*
 * Pairs the error fields of NXToyResult with a ResultSet listing the store's products.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyBillingProduct;

/** The result of a product query: the store's products. */
public class NXToyRequestProductsResult extends NXToyResult {
    /**
     * A new result starts with an empty product list, not null.
     */
    public ResultSet result = new ResultSet();

    public NXToyRequestProductsResult(int errorCode, String errorText, String errorDetail) {
        // Passes 0 as the last argument, where NXToyTermsListResult passes its request tag.
        super(errorCode, errorText, errorDetail, 0);
    }

    public static class ResultSet extends NXClassInfo {
        public List<NXToyBillingProduct> products = new ArrayList<>();
    }
}
