package com.vallera.oversea.business.payhub.toy;

import android.app.Activity;
import android.content.Context;

import com.vallera.comm.CTILog;
import com.vallera.oversea.business.CTIBaseRestore;
import com.vallera.oversea.comm.CTIBase64;
import com.vallera.oversea.comm.CTIDataReportManager;
import com.vallera.oversea.comm.CTIMD5;
import com.vallera.oversea.comm.GlobalData;
import com.vallera.oversea.data.CTIPayReceipt;
import com.vallera.oversea.newapi.response.ICTICallback;
import com.vallera.oversea.newapi.response.ICallback;
import com.vallera.oversea.newapi.response.IGetPurchaseCallback;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;
import kr.co.callalin.npaccount.billing.NXPRestoreInfo;
import kr.co.callalin.toy.listener.NPListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Restore channel that fetches purchases NPAccount still holds and turns the completed ones into
 * receipts for reprovision.
 */
public class CTIRestore extends CTIBaseRestore {
    public static final String SDK_OVERSEA_TOY_RESTORE_QUERY_END = "sdk.oversea.toy.restore.query.end";
    public static final String SDK_OVERSEA_TOY_RESTORE_QUERY_START = "sdk.oversea.toy.restore.query.start";
    private String TAG = "ToyRestore";

    @Override
    public void init(Context ctx, ICallback callback) {
        // Needs no setup and reports 0 at once.
        callback.callback(0);
    }

    /**
     * Same format and encoding as CTIPay.getReceiptFromTransaction. Restored and freshly paid
     * receipts should match, so change both together.
     */
    private String getReceiptFromTransaction(NXToyBillingTransaction transaction) {
        String receipt = "stamp_id=" + transaction.stampId + "&stamp_token=" + transaction.stampToken + "&product_id=" + transaction.productId + "&service_payload=" + transaction.servicePayload + "&market=" + 1 + "&region=" + NPAccount.getInstance().getCountryLetterCode() + "&region_code=" + NPAccount.getInstance().getCountry().getCountryCodeNumber();
        CTILog.d(this.TAG, "receipt: " + receipt);
        return CTIBase64.encode(receipt.getBytes());
    }

    @Override
    public void getPurchaseList(Context ctx, final IGetPurchaseCallback callback) {
        CTIDataReportManager.instance().insertData(SDK_OVERSEA_TOY_RESTORE_QUERY_START, null);
        // Prefers ctx when it is an Activity, otherwise NPAccount's current activity. Without
        // either, an empty list is returned and the SDK is never called.
        Activity activity = null;
        if (!(ctx instanceof Activity)) {
            CTILog.e(this.TAG, "restore need Activity param");
            if (NPAccount.getInstance() != null) {
                activity = NPAccount.getInstance().getActivity();
            }
        } else {
            activity = (Activity) ctx;
        }
        if (activity == null) {
            CTILog.e(this.TAG, "restore need Activity param, can not do reprovide");
            callback.callback(new ArrayList<>());
            return;
        }
        // Restore sends empty meta and payload and uses openID as the character id.
        NPAccount.getInstance(activity).billingRestore(new NXPRestoreInfo().setMeta(new JSONObject()).setServicePayload(new JSONObject()).setCharacterId(GlobalData.singleton().openID), false, activity, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                NXToyBillingResult billingResult = (NXToyBillingResult) result;
                if (billingResult.errorCode == 0) {
                    CTIDataReportManager.instance().insertData(SDK_OVERSEA_TOY_RESTORE_QUERY_END, "querySuccess ");
                    ArrayList<CTIPayReceipt> receipts = new ArrayList<>();
                    List<NXToyBillingTransaction> transactions = billingResult.result.billingTransactions;
                    CTILog.i(TAG, "GetRemainTransactions Success, transaction size: " + transactions.size());
                    if (transactions.size() > 0) {
                        for (NXToyBillingTransaction transaction : transactions) {
                            // Only PaymentCompleted transactions become receipts. Others are
                            // logged with their error code and skipped, so the list can be empty
                            // even when the query succeeds.
                            if (transaction.state == NXToyBillingTransaction.State.PaymentCompleted) {
                                CTIPayReceipt receipt = new CTIPayReceipt();
                                receipt.receipt = getReceiptFromTransaction(transaction);
                                // The signature is the MD5 of the Base64 receipt text, as in
                                // CTIPay.
                                receipt.receipt_sig = CTIMD5.toMd5(receipt.receipt.getBytes());
                                receipt.sku = transaction.productId;
                                receipts.add(receipt);
                            } else {
                                int errorCode = transaction.error.code;
                                String errorMessage = transaction.error.message;
                                CTILog.d(TAG, "billingRestore failed errorCode:" + errorCode + "   errorMessage:" + errorMessage);
                            }
                        }
                    }
                    callback.callback(receipts);
                } else {
                    // A failure is logged and recorded as "queryErr_" plus text and code.
                    CTILog.d(TAG, "billingRestore fail: " + result.errorText + "[" + result.errorCode + "]");
                    CTIDataReportManager.instance().insertData(SDK_OVERSEA_TOY_RESTORE_QUERY_END, "queryErr_" + result.errorText + "[" + result.errorCode + "]");
                }
            }
        });
    }

    @Override
    public void postProvide(List<String> pList, ICTICallback cb) {
        // A null or empty list answers -1 without building JSON.
        if (pList == null || pList.size() == 0) {
            cb.callback(-1, "repovide fail");
            return;
        }
        try {
            // Success answers 0 with ret 0, paychannelid "os_toy" and the given ids under
            // successProductIds. A JSONException here is only printed.
            JSONObject jobj = new JSONObject();
            jobj.put("ret", 0);
            jobj.put("paychannelid", "os_toy");
            jobj.put("successProductIds", new JSONArray(pList));
            CTILog.i(this.TAG, jobj.toString());
            cb.callback(0, jobj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
