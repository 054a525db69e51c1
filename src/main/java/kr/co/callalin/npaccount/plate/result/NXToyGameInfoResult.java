/*
 * Result of the game info request: NXToyResult's error fields under the GetGameInfo tag, plus a
 * ResultSet of four strings for name, service id, version and support URL.
 */
package kr.co.callalin.npaccount.plate.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyGameInfoResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyGameInfoResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail, NXToyRequestTag.GetGameInfo.getValue());
    }

    /**
     * Each string starts null.
     */
    public static class ResultSet extends NXClassInfo {
        public String gameName;
        public String serviceId;
        public String version;
        public String supportURL;
    }
}
