package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;

/** Asks the account server for the terms of one kind, such as "baseplate". */
public class NXToyGetTermsListRequest extends NXToyRequest {
    public NXToyGetTermsListRequest(String type) {
        body.put("type", type);
    }

    @Override
    public String getPath() {
        return "getTermsList";
    }

    @Override
    public int getRequestTag() {
        return NXToyRequestTag.GetTermsList.getValue();
    }

    @Override
    public Class<? extends NXToyResult> getResultClass() {
        return NXToyTermsListResult.class;
    }
}
