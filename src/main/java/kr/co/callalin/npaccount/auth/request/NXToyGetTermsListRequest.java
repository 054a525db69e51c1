package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.request.NXToySimpleRequest;

import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;

/** Asks the account server for the terms of one kind, such as "baseplate". */
public class NXToyGetTermsListRequest extends NXToySimpleRequest {
    public NXToyGetTermsListRequest(String type) {
        super("getTermsList", NXToyRequestTag.GetTermsList.getValue(), NXToyTermsListResult.class);
        body.put("type", type);
    }
}
