/*
 * Holds the public result of the GetUserInfo request: the inherited error code, message and
 * payload, plus a nested ResultSet with user details. The constructor is private, so in these
 * files instances come only from the JSON round trip in ToyUserInfoResult.convertToUserInfoResult.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyUserInfo;

import kr.co.callalin.npaccount.auth.result.model.NXPToyArenaUserInfo;
import kr.co.callalin.npaccount.auth.result.model.NXPToyNJUserInfo;
import kr.co.callalin.npaccount.auth.result.model.NXPToyNsrrsPenaltyInfo;
import kr.co.callalin.npaccount.auth.result.model.NXPToyPlatformUserInfo;
import kr.co.callalin.npaccount.auth.result.model.NXToyNexonUserInfo;

public class NXToyUserInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    private NXToyUserInfoResult(int errorCode, String message, String payload) {
        super(errorCode, message, payload, NXToyRequestTag.GetUserInfo.getValue());
    }

    /**
     * The fields are filled by matching JSON names from the internal ResultSet. This class has no
     * gamaniaUserInfo or doToast field, so those values have no place in the converted result.
     */
    public static class ResultSet extends NXClassInfo {
        /**
         * Unlike the internal field, this has no nsrrs name, so the JSON round trip does not fill
         * it. Only convertToUserInfoResult sets it by hand.
         */
        public NXPToyNsrrsPenaltyInfo nsrrsPenaltyInfo;
        public NXPToyArenaUserInfo arenaUserInfo;
        public NXPToyNJUserInfo njUserInfo;
        public NXToyNexonUserInfo nkUserInfo;
        public String npaCode;
        public String guid;
        public String email;
        @Deprecated
        public NXPToyPlatformUserInfo platformUserInfo;
        @Deprecated
        public long npsn;
        @Deprecated
        public String npsnString;
        @Deprecated
        public int pushAgree;
        public NXToyUserInfo npsnUserInfo;
        public String npToken;
    }
}
