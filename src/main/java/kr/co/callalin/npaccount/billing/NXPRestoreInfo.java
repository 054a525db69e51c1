package kr.co.callalin.npaccount.billing;

import com.callalin.platform.ui.store.model.NUIRestoreParams;
import com.callalin.platform.ui.store.model.NUIStoreSystemType;

import org.json.JSONObject;

/**
 * Restore request options. Every field is optional and stays null unless set.
 */
public class NXPRestoreInfo {
    /**
     * 영수증 콜백 시 중단점에서 제어할 수 있는 서버 페이로드
     */
    private JSONObject servicePayload;
    /**
     * 복원 요청 성공 시 같이 전달 받을 extra 값
     */
    private JSONObject meta;
    /**
     * 복원 처리 받을 캐릭터 아이디
     */
    private String characterId;

    /**
     * 영수증 콜백 시 중단점에서 제어할 수 있는 서버 페이로드 <br>
     * @param servicePayload 영수증 콜백 시 중단점에서 제어할 수 있는 서버 페이로드
     * @return 호출한 NXPRestoreInfo 객체
     */
    public NXPRestoreInfo setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;
        return this;
    }
    /**
     * 복원 요청 성공 시 같이 전달 받을 extra 값 <br>
     * @param meta 복원 요청 성공 시 같이 전달 받을 extra 값
     * @return 호출한 NXPRestoreInfo 객체
     */
    public NXPRestoreInfo setMeta(JSONObject meta) {
        this.meta = meta;
        return this;
    }
    /**
     * 복원 처리 받을 캐릭터 아이디 <br>
     * @param characterId 복원 처리 받을 캐릭터 아이디
     * @return 호출한 NXPRestoreInfo 객체
     */
    public NXPRestoreInfo setCharacterId(String characterId) {
        this.characterId = characterId;
        return this;
    }
    /**
     * 영수증 콜백 시 중단점에서 제어할 수 있는 서버 페이로드
     */
    public JSONObject getServicePayload() {
        return servicePayload;
    }
    /**
     * 복원 요청 성공 시 같이 전달 받을 extra 값
     */
    public JSONObject getMeta() {
        return meta;
    }
    /**
     * 복원 처리 받을 캐릭터 아이디
     */
    public String getCharacterId() {
        return characterId;
    }
    /**
     * Fields are passed as set, including null. The caller decides whether a progress indicator is
     * shown.
     */
    public NUIRestoreParams createRestoreParams(final String playerId, final boolean showProgressIndicator,final NUIStoreSystemType systemType) {
        return new NUIRestoreParams.Builder(playerId,systemType, this.characterId,this.meta, this.servicePayload, showProgressIndicator).build();
    }
    @Override
    public String toString() {
        // servicePayload and meta are printed as "hidden". Only characterId appears in the string.
        return "NXPRestoreInfo { " +
                "servicePayload:hidden,\n" +
                "meta:hidden,\n" +
                "characterId:" + characterId +
                " }";
    }
}
