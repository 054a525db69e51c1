package kr.co.callalin.npaccount.billing;

import com.callalin.core_ktx.core.utils.ExcludeFromDocs;
import com.callalin.platform.ui.store.model.NUIPaymentParams;
import com.callalin.platform.ui.store.model.NUIPaymentProduct;
import com.callalin.platform.ui.store.model.NUIStoreSystemType;

import java.util.Collections;

import org.json.JSONObject;

/**
 * Single-product payment request. It is turned into store params by createPaymentParams.
 */
public class NXPPaymentInfo {
    /**
     * 결제 진행할 상품 아이디
     */
    private String productId;
    /**
     * 결제 요청 성공 시 같이 전달 받을 extra 값
     */
    private JSONObject meta;
    /**
     * 영수증 콜백 시 중단점에서 제어할 수 있는 서버 페이로드
     */
    private JSONObject servicePayload;
    /**
     * 결제 진행할 아이템 아이디
     */
    private String itemId;
    /**
     * 서버리스 결제 여부
     */
    private boolean isServerless;
    /**
     * 아이템 처리 할 유저의 캐릭터 아이디
     */
    private String characterId;
    /**
     * 결제 진행할 아이템 수량
     */
    private int quantity;
    /**
     * 수량선택창 띄울지 여부
     */
    private boolean quantityDialogFlag;
    /**
     * 결제 파라미터 인스턴스 <br>
     * @param productId 결제 진행할 상품 아이디
     */
    public NXPPaymentInfo(String productId) {
        // Quantity starts at 1 and the quantity dialog is shown until setQuantity is called.
        this.productId = productId;
        this.quantity = 1;
        this.quantityDialogFlag = true;
    }
    /**
     * 결제 진행할 상품 아이디 <br>
     * @param productId 결제 진행할 상품 아이디
     * @return 호출한 NXPPaymentInfo 객체
     */
    public NXPPaymentInfo setProductId(String productId) {
        this.productId = productId;
        return this;
    }
    /**
     * 결제 요청 성공 시 같이 전달 받을 extra 값 <br>
     * @param meta 결제 요청 성공 시 같이 전달 받을 extra 값
     * @return 호출한 NXPPaymentInfo 객체
     */
    public NXPPaymentInfo setMeta(JSONObject meta) {
        this.meta = meta;
        return this;
    }
    /**
     * 영수증 콜백 시 중단점에서 제어할 수 있는 서버 페이로드 <br>
     * @param servicePayload 영수증 콜백 시 중단점에서 제어할 수 있는 서버 페이로드
     * @return 호출한 NXPPaymentInfo 객체
     */
    public NXPPaymentInfo setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;
        return this;
    }
    /**
     * 결제 진행할 아이템 아이디 <br>
     * @param itemId 결제 진행할 아이템 아이디
     * @return 호출한 NXPPaymentInfo 객체
     */
    @ExcludeFromDocs
    public NXPPaymentInfo setItemId(String itemId) {
        this.itemId = itemId;
        return this;
    }
    /**
     * 아이템 처리 할 유저의 캐릭터 아이디 <br>
     * @param characterId 아이템 처리 할 유저의 캐릭터 아이디
     * @return 호출한 NXPPaymentInfo 객체
     */
    public NXPPaymentInfo setCharacterId(String characterId) {
        this.characterId = characterId;
        return this;
    }
    /**
     * 서버리스 결제 여부 <br>
     * @param isServerless 서버리스 결제 여부
     * @return 호출한 NXPPaymentInfo 객체
     */
    public NXPPaymentInfo setIsServerless(boolean isServerless) {
        this.isServerless = isServerless;
        return this;
    }
    /**
     * 결제 진행할 아이템 수량 <br>
     * @param quantity 결제 진행할 아이템 수량
     * @return 호출한 NXPPaymentInfo 객체
     */
    public NXPPaymentInfo setQuantity(int quantity) {
        // Giving any quantity turns the quantity dialog off, even setQuantity(1). The value is not
        // checked, so zero or negative numbers are passed on as given.
        this.quantity = quantity;
        this.quantityDialogFlag = false;
        return this;
    }
    /**
     * 결제 진행할 상품 아이디
     */
    public String getProductId() {
        return this.productId;
    }
    /**
     * 결제 요청 성공 시 같이 전달 받을 extra 값
     */
    public JSONObject getMeta() {
        return this.meta;
    }
    /**
     * 영수증 콜백 시 중단점에서 제어할 수 있는 서버 페이로드
     */
    public JSONObject getServicePayload() {
        return this.servicePayload;
    }
    /**
     * 결제 진행할 아이템 아이디
     */
    public String getItemId() {
        return this.itemId;
    }
    /**
     * 서버리스 결제 여부
     */
    public boolean isServerless() {
        return this.isServerless;
    }
    /**
     * 결제 진행할 아이템 수량
     */
    public int getQuantity() {
        return this.quantity;
    }
    /**
     * 아이템 처리 할 유저의 캐릭터 아이디
     */
    public String getCharacterId() {
        return this.characterId;
    }
    /**
     * Always builds a one-element product list from productId and quantity. characterId, meta and
     * servicePayload are passed as set, including null.
     */
    public NUIPaymentParams createPaymentParams(final String playerId,final NUIStoreSystemType systemType) {
        final NUIPaymentProduct nuiPaymentProduct = new NUIPaymentProduct();
        nuiPaymentProduct.setProductId(this.productId);
        nuiPaymentProduct.setQuantity(this.quantity);
        // quantityDialogFlag decides whether the store shows its quantity dialog.
        return new NUIPaymentParams.Builder(playerId, Collections.singletonList(nuiPaymentProduct),systemType,this.characterId,this.meta,this.servicePayload, quantityDialogFlag, null).build();
    }
    @Override
    public String toString() {
        // meta and servicePayload are printed as "hidden", so their contents never appear in this
        // string.
        return "NXPPaymentInfo { " +
                "productId:" + productId + ",\n" +
                "meta:hidden,\n" +
                "servicePayload:hidden,\n" +
                "itemId:" + itemId + ",\n" +
                "characterId:" + characterId + ",\n" +
                "quantity:" + quantity + ",\n" +
                "quantityDialogFlag:"+quantityDialogFlag +
                " }";
    }
}
