/*
 * Result of the terms list request: NXToyResult's error fields plus a ResultSet holding the
 * returned terms, which starts as an empty list.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;

import java.util.ArrayList;
import java.util.List;

public class NXToyTermsListResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyTermsListResult(int errorCode, String errorText, String errorDetail) {
        // Passes the GetTermsList tag value, the one NXToyGetTermsListRequest sends, where the
        // billing and product results pass 0.
        super(errorCode, errorText, errorDetail, NXToyRequestTag.GetTermsList.getValue());
    }

    public static class ResultSet extends NXClassInfo {
        public List<NXToyTerm> terms = new ArrayList<>();
    }
}
