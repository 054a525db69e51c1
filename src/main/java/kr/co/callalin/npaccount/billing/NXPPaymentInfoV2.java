package kr.co.callalin.npaccount.billing;

import com.callalin.platform.ui.store.model.NUIPaymentParams;
import com.callalin.platform.ui.store.model.NUIPaymentProduct;
import com.callalin.platform.ui.store.model.NUIStoreSystemType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Multi-product payment request. Unlike NXPPaymentInfo it carries no characterId, and the quantity
 * dialog stays on unless notUseQuantityDialog is called.
 */
public class NXPPaymentInfoV2 {
    /**
     * 결제 진행할 상품 리스트
     */
    private List<NXPPaymentProduct> products;
    /**
     * 결제 요청 성공 시 같이 전달 받을 extra 값
     */
    private JSONObject meta;
    /**
     * 영수증 콜백 시 중단점에서 제어할 수 있는 서버 페이로드
     */
    private JSONObject servicePayload;
    /**
     * 수량선택창 띄울지 여부
     */
    private boolean quantityDialogFlag;

    /**
     * 결제 파라미터 인스턴스 <br>
     */
    public NXPPaymentInfoV2(List<NXPPaymentProduct> products) {
        // The list is kept by reference. Changes made to it before createPaymentParams are
        // included in the params.
        this.products = products;
        this.quantityDialogFlag = true;
    }

    /**
     * 결제 요청 성공 시 같이 전달 받을 extra 값 <br>
     * @param meta 결제 요청 성공 시 같이 전달 받을 extra 값
     * @return 호출한 NXPPaymentInfoV2 객체
     */
    public NXPPaymentInfoV2 setMeta(JSONObject meta) {
        this.meta = meta;
        return this;
    }

    /**
     * 영수증 콜백 시 중단점에서 제어할 수 있는 서버 페이로드 <br>
     * @param servicePayload 영수증 콜백 시 중단점에서 제어할 수 있는 서버 페이로드
     * @return 호출한 NXPPaymentInfoV2 객체
     */
    public NXPPaymentInfoV2 setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;
        return this;
    }

    /**
     * quantityDialog 사용하지 않음 flag <br>
     * @return 호출한 NXPPaymentInfoV2 객체
     */
    public NXPPaymentInfoV2 notUseQuantityDialog() {
        // Only way to turn the dialog off here, since quantities come from each product.
        this.quantityDialogFlag = false;
        return this;
    }

    /**
     * 결제 진행할 상품 리스트
     */
    public List<NXPPaymentProduct> getProducts() {
        return this.products;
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
     * products must be non-null, since the loop iterates it directly. An empty list gives params
     * with no products.
     */
    public NUIPaymentParams createPaymentParams(final String playerId, final NUIStoreSystemType systemType) {
        List<NUIPaymentProduct> nuiPaymentProducts = new ArrayList<>();
        // Each product is copied into a new store product in list order, with its quantity passed
        // unchecked.
        for(NXPPaymentProduct product : this.products) {
            final NUIPaymentProduct nuiPaymentProduct = new NUIPaymentProduct();
            nuiPaymentProduct.setProductId(product.productId);
            nuiPaymentProduct.setQuantity(product.quantity);
            nuiPaymentProducts.add(nuiPaymentProduct);
        }

        // characterId is always null for multi-product payments.
        return new NUIPaymentParams.Builder(playerId, nuiPaymentProducts,systemType,null,this.meta,this.servicePayload, quantityDialogFlag, null).build();
    }

    @Override
    public String toString() {
        // meta and servicePayload are printed as "hidden".
        return "NXPPaymentInfo { " +
                "products:" + this.products + ",\n" +
                "meta:hidden,\n" +
                "servicePayload:hidden,\n" +
                "quantityDialogFlag:" + quantityDialogFlag +
                " }";
    }
}
