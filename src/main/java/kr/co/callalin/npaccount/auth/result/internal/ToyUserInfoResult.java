/*
 * Holds the GetUserInfo response in internal model types. convertToUserInfoResult turns it into
 * the public NXToyUserInfoResult. It first serializes this object to JSON with NXJsonUtil and
 * parses the text back as the public class. It then copies the penalty info by hand, because that
 * field's JSON name differs between the two classes.
 */
package kr.co.callalin.npaccount.auth.result.internal;

import com.google.gson.annotations.SerializedName;
import com.callalin.core.auth.AuthErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyUserInfo;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.npaccount.auth.result.NXToyUserInfoResult;
import kr.co.callalin.npaccount.auth.result.internal.model.ArenaUserInfo;
import kr.co.callalin.npaccount.auth.result.internal.model.NJUserInfo;
import kr.co.callalin.npaccount.auth.result.internal.model.NsrrsPenaltyInfo;
import kr.co.callalin.npaccount.auth.result.model.NXPToyGamaniaUserInfo;
import kr.co.callalin.npaccount.auth.result.model.NXPToyNsrrsPenaltyInfo;
import kr.co.callalin.npaccount.auth.result.model.NXPToyPlatformUserInfo;
import kr.co.callalin.npaccount.auth.result.model.NexonUserInfo;

public class ToyUserInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public ToyUserInfoResult(int errorCode, String message, String payload) {
        super(errorCode, message, payload, NXToyRequestTag.GetUserInfo.getValue());
    }

    public ToyUserInfoResult(int errorCode, String message) {
        // A missing payload becomes an empty string.
        this(errorCode, message, "");
    }

    public ToyUserInfoResult() {
        // The defaults are error code 0 with an empty message and payload.
        this(0, "", "");
    }

    public NXToyUserInfoResult convertToUserInfoResult() {
        // The JSON text is parsed into the public types, such as NXPToyArenaUserInfo from
        // ArenaUserInfo. This builds new objects, so the result shares no nested objects with this
        // instance.
        NXToyUserInfoResult rv = NXJsonUtil.fromObject(NXJsonUtil.toJsonString(this), NXToyUserInfoResult.class);
        // Because the penalty info is serialized under nsrrs, it is carried over only for the
        // NsrrsCommonBlock error and when it is present. In every other case the public field
        // stays as the round trip left it.
        if (errorCode == AuthErrorCode.NsrrsCommonBlock.value && result.nsrrsPenaltyInfo != null) {
            // Only the penalty type is copied into the public model.
            rv.result.nsrrsPenaltyInfo = new NXPToyNsrrsPenaltyInfo(this.result.nsrrsPenaltyInfo.type);
        }

        return rv;
    }

    public static class ResultSet extends NXClassInfo {

        /**
         * This is read from and written to the JSON key nsrrs, not the field name.
         */
        @SerializedName("nsrrs")
        public NsrrsPenaltyInfo nsrrsPenaltyInfo;
        public ArenaUserInfo arenaUserInfo;
        public NJUserInfo njUserInfo;
        public NexonUserInfo nkUserInfo;
        public String npaCode;
        public String guid;
        public String email;
        @Deprecated
        public NXPToyPlatformUserInfo platformUserInfo;
        @Deprecated
        public long npsn;
        @Deprecated
        public String npsnString;
        public int pushAgree;
        /**
         * The public ResultSet has no matching field, so this value is dropped by
         * convertToUserInfoResult.
         */
        public NXPToyGamaniaUserInfo gamaniaUserInfo;
        public NXToyUserInfo npsnUserInfo;
        public String npToken;
        /**
         * Defaults to false, and it is also absent from the public result.
         */
        public boolean doToast = false;
    }
}
