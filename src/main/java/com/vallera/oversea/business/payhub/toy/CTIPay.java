package com.vallera.oversea.business.payhub.toy;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.vallera.comm.CTILog;
import com.vallera.oversea.business.pay.CTIPayBaseChannel;
import com.vallera.oversea.comm.CTIBase64;
import com.vallera.oversea.comm.CTIMD5;
import com.vallera.oversea.comm.CTITools;
import com.vallera.oversea.comm.GlobalData;
import com.vallera.oversea.data.CTIPayInfo;
import com.vallera.oversea.data.CTIPayReceipt;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.store.billing.Constants;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingProduct;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;
import kr.co.callalin.toy.listener.NPListener;

import org.json.JSONObject;

/**
 * Payment channel that runs purchases through the NPAccount billing SDK and reports each outcome
 * to UIHandler as a numbered message.
 */
public class CTIPay extends CTIPayBaseChannel {
    private final String TAG = "ToyPay";
    /**
     * Activity of the current pay() call. dispose() clears it, so handleActivityResult then falls
     * back to NPAccount's own activity.
     */
    private Activity mAct;

    /**
     * Builds the receipt as a query string, then Base64-encodes it. market is always 1, and the
     * region fields come from NPAccount's current country. CTIRestore builds the same format, so
     * the two should change together.
     */
    private String getReceiptFromTransaction(NXToyBillingTransaction transaction) {
        String receipt = "stamp_id=" + transaction.stampId + "&stamp_token=" + transaction.stampToken +
                "&product_id=" + transaction.productId + "&service_payload=" + transaction.servicePayload +
                "&market=" + 1 + "&region=" + NPAccount.getInstance().getCountryLetterCode() +
                "&region_code=" + NPAccount.getInstance().getCountry().getCountryCodeNumber();
        CTILog.d(TAG, "receipt: " + receipt);
        return CTIBase64.encode(receipt.getBytes());
    }

    @Override
    public void prePay() {
        // Only the product of the current request is queried.
        List<String> skus = new ArrayList<>();
        skus.add(this.mModel.getRequest().getProductID());
        CTILog.i(TAG, "prePay: request product");
        NPAccount.getInstance(this.mView.getActivity()).billingRequestProducts(skus, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // 0 is success. Any other code is sent as message 3022 with text such as
                // "Timeout[5]".
                if (result.errorCode == 0) {
                    CTILog.i(TAG, "prePay: request product success");
                    List<NXToyBillingProduct> products = ((NXToyRequestProductsResult) result).result.products;
                    for (NXToyBillingProduct product : products) {
                        if (mModel.getRequest().getProductID().equals(product.productId)) {
                            // Converts micros to a two-decimal string, so 1990000 becomes "1.99".
                            // Locale.ENGLISH keeps a dot separator where the device locale would
                            // use a comma.
                            String priceAmount = String.format(Locale.ENGLISH, "%.2f", product.priceAmountMicros * 1.0E-6d);
                            CTIPayInfo payPriceInfo = new CTIPayInfo();
                            payPriceInfo.currency = product.priceCurrencyCode;
                            // These are the same market and region fields as the tail of the
                            // receipt string.
                            payPriceInfo.channelExtra = "market=" + 1 + "&region=" + NPAccount.getInstance().getCountryLetterCode() + "&region_code=" + NPAccount.getInstance().getCountry().getCountryCodeNumber();
                            payPriceInfo.ext = CTITools.urlEncode(priceAmount, 1);
                            CTILog.d(TAG, String.format("pay price:%s,currency:%s", payPriceInfo.ext, payPriceInfo.currency));
                            // Only the first product whose id matches is reported.
                            sendMesUIH(3021, payPriceInfo);
                            return;
                        }
                    }
                    return;
                }
                CTILog.i(TAG, "prePay: request product failed");
                sendMesUIH(3022, combineErrcodeAndMsg(result.errorCode, result.errorText));
            }
        });
    }

    @Override
    public void pay(Activity act, JSONObject exmsg) {
        super.pay(act, exmsg);
        this.mAct = act;
        String payCharacterId = GlobalData.singleton().zoneID;
        JSONObject servicePayLoad = new JSONObject();
        try {
            // Encoding turns "offer_id=X&billno=Y" into "offer_id%3DX%26billno%3DY", so the remark
            // brings no raw '&' or '=' into the service payload. If encoding throws, payment still
            // starts without a remark.
            String remark = URLEncoder.encode("offer_id=" + GlobalData.singleton().offerID + "&billno=" + this.mModel.getBillNo(), "utf8");
            CTILog.d(TAG, "remark=" + remark);
            if (!TextUtils.isEmpty(remark)) {
                servicePayLoad.put("remark", remark);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        NXPPaymentInfo paymentInfo = new NXPPaymentInfo(this.mModel.getRequest().getProductID());
        paymentInfo.setIsServerless(false);
        paymentInfo.setCharacterId(payCharacterId);
        paymentInfo.setServicePayload(servicePayLoad);
        CTILog.i(TAG, "start to pay... ");
        CTILog.i(TAG, "paymentInfo: " + paymentInfo.toString());
        // The wait dialog is closed before the SDK's purchase UI opens.
        this.mView.dismissWaitDialog();
        NPAccount.getInstance(this.mAct).billingPayment(paymentInfo, this.mAct, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                CTILog.i(TAG, "pay result: " + result.errorCode + ", " + result.errorText);
                if (result.errorCode == 0) {
                    // Only the first transaction is read. PaymentCompleted yields a receipt as
                    // 3030. Any other state sends 3031 with the state value as the code.
                    NXToyBillingTransaction transaction = ((NXToyBillingResult) result).result.billingTransactions.get(0);
                    if (transaction.state == NXToyBillingTransaction.State.PaymentCompleted) {
                        CTIPayReceipt receipt = new CTIPayReceipt();
                        receipt.sku = transaction.productId;
                        receipt.receipt = getReceiptFromTransaction(transaction);
                        // The signature is the MD5 of the Base64 text, not of the raw query
                        // string.
                        receipt.receipt_sig = CTIMD5.toMd5(receipt.receipt.getBytes());
                        sendMesUIH(3030, receipt);
                        return;
                    }
                    sendMesUIH(3031, combineErrcodeAndMsg(transaction.state.getValue(), "Invalid transaction state"));
                } else if (result.errorCode == Constants.ErrorCode.BillingVendorPurchaseUserCancel.getValue()) {
                    sendMesUIH(3017, "User canceled");
                } else {
                    sendMesUIH(3031, combineErrcodeAndMsg(result.errorCode, result.errorText));
                }
            }
        });
    }

    /**
     * Formats as "message[code]", e.g. "Timeout[5]".
     */
    private String combineErrcodeAndMsg(int errcode, String errmsg) {
        return errmsg + "[" + errcode + "]";
    }

    @Override
    protected void dispose() {
        super.dispose();
        CTILog.d(this.TAG, "APToypay dispose");
        this.mAct = null;
    }

    /**
     * Without a UIHandler the message is dropped.
     */
    private void sendMesUIH(int msgId, Object obj) {
        if (this.UIHandler != null) {
            Message msg = new Message();
            msg.what = msgId;
            msg.obj = obj;
            this.UIHandler.sendMessage(msg);
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        CTILog.d(this.TAG, "handleActivityResult");
        Activity act = this.mAct;
        if (act == null) {
            act = NPAccount.getInstance().getActivity();
        }
        if (act == null) {
            sendMesUIH(3033, "UI exception, can't get the pay result");
        }
        NPAccount.getInstance(act).onActivityResult(act, requestCode, resultCode, data);
        return true;
    }

    @Override
    protected boolean isSdkProvide() {
        return true;
    }

    @Override
    protected boolean needOrder() {
        return true;
    }

    @Override
    protected boolean needShowSucc() {
        return false;
    }
}
