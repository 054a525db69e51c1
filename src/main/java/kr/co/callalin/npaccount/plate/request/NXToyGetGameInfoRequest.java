package kr.co.callalin.npaccount.plate.request;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.plate.result.NXToyGameInfoResult;

/** Asks the account server for the game's info. */
public class NXToyGetGameInfoRequest extends NXToyRequest {
    @Override
    public String getPath() {
        return "getGameInfo";
    }

    @Override
    public int getRequestTag() {
        return NXToyRequestTag.GetGameInfo.getValue();
    }

    @Override
    public Class<? extends NXToyResult> getResultClass() {
        return NXToyGameInfoResult.class;
    }
}
