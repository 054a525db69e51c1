/*
 * Builds the getGameInfo call under the GetGameInfo tag, expecting an NXToyGameInfoResult; unlike
 * the terms request, it puts nothing in the body.
 */
package kr.co.callalin.npaccount.plate.request;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.request.NXToySimpleRequest;

import kr.co.callalin.npaccount.plate.result.NXToyGameInfoResult;

/** Asks the account server for the game's info. */
public class NXToyGetGameInfoRequest extends NXToySimpleRequest {
    public NXToyGetGameInfoRequest() {
        super("getGameInfo", NXToyRequestTag.GetGameInfo.getValue(), NXToyGameInfoResult.class);
    }
}
