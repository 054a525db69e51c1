package com.vallera.oversea.business.payhub.toy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.vallera.comm.CTILog;
import com.vallera.oversea.api.request.CTIGameRequest;
import com.vallera.oversea.business.IGetProduct;
import com.vallera.oversea.comm.CTIDataReportManager;
import com.vallera.oversea.newapi.response.InfoCallback;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingProduct;
import kr.co.callalin.toy.listener.NPListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Queries store products through NPAccount and answers the caller with a JSON string holding
 * "ret", "msg" and, on success, "productInfo".
 */
public class CTIProductInfo implements IGetProduct {
    /**
     * Codes go out as strings in "ret": "0" for success, "-1" for an SDK or parse failure, and
     * "-3" when no products were asked for.
     */
    private static final String ERROR_DATA = "-2";
    private static final String ERROR_LOCAL = "-1";
    private static final String ERROR_PARAM = "-3";
    private static final String ERROR_SUCCESS = "0";
    public static final String SDK_OVERSEA_TOY_GETPRODUCTS_END = "sdk.oversea.toy.getproducts.end";
    public static final String SDK_OVERSEA_TOY_GETPRODUCTS_START = "sdk.oversea.toy.getproducts.start";
    private static final String TAG = "ToyProductInfo";
    private InfoCallback mCallback;
    private ArrayList<String> mSkus = null;

    @Override
    public void getProductInfo(Context context, HashMap<String, String> productIds, InfoCallback callback) {
    }

    /**
     * Only the map's keys are used as product ids; the values are ignored, and the order follows
     * HashMap iteration. An empty map answers ret "-3" without calling the SDK.
     */
    @Override
    public void getProductInfo(Activity activity, HashMap<String, String> productIds, InfoCallback callback) {
        this.mCallback = callback;
        this.mSkus = new ArrayList<>(productIds.keySet());
        if (this.mSkus.isEmpty()) {
            callbackOut(getRet(ERROR_PARAM, "query productList is empty", null));
        } else {
            queryProductsInfo(activity);
        }
    }

    private void queryProductsInfo(Activity act) {
        CTILog.i(TAG, "query productList");
        // The start event is recorded before the request. One end event follows, either
        // "querySuccess" or "queryErr_" plus text and code.
        CTIDataReportManager.instance().insertData(SDK_OVERSEA_TOY_GETPRODUCTS_START, null);
        NPAccount.getInstance(act).billingRequestProducts(this.mSkus, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.errorCode == 0) {
                    NXToyRequestProductsResult requestProductsResult = (NXToyRequestProductsResult) result;
                    Log.i(TAG, "queryProductsAsync onSuccess, " + requestProductsResult.result.products.toString());
                    CTIDataReportManager.instance().insertData(SDK_OVERSEA_TOY_GETPRODUCTS_END, "querySuccess");
                    try {
                        List<NXToyBillingProduct> products = requestProductsResult.result.products;
                        JSONArray array = new JSONArray();
                        // Each product becomes one object with the SDK's fields copied under the
                        // same names. priceAmountMicros stays in micros, e.g. 1990000 for 1.99.
                        for (NXToyBillingProduct product : products) {
                            JSONObject skuItem = new JSONObject();
                            skuItem.put("productId", product.productId);
                            skuItem.put("localizedDescription", product.localizedDescription);
                            skuItem.put("priceAmountMicros", product.priceAmountMicros);
                            skuItem.put("localizedTitle", product.localizedTitle);
                            skuItem.put("localizedPrice", product.localizedPrice);
                            skuItem.put("valid", product.valid);
                            skuItem.put("priceCurrencyCode", product.priceCurrencyCode);
                            skuItem.put("type", product.type);
                            skuItem.put("skuDetailJsonStr", product.skuDetailJsonStr);
                            array.put(skuItem);
                        }
                        callbackOut(getRet(ERROR_SUCCESS, "succ", array));
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackOut(getRet(ERROR_LOCAL, "parse data exception", null));
                    }
                } else {
                    Log.e(TAG, "queryProductsAsync onError, " + result.errorText + "[" + result.errorCode + "]");
                    CTIDataReportManager.instance().insertData(SDK_OVERSEA_TOY_GETPRODUCTS_END, "queryErr_" + result.errorText + "[" + result.errorCode + "]");
                    // SDK errors also answer "-1", with msg set to "onError," followed by the SDK
                    // text.
                    callbackOut(getRet(ERROR_LOCAL, "onError," + result.errorText, null));
                }
            }
        });
    }

    /**
     * productInfo is left out when null. A failed put is only printed, so the string may lack the
     * fields after it.
     */
    private String getRet(String ret, String msg, JSONArray productInfo) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ret", ret);
            jsonObj.put("msg", msg);
            if (productInfo != null) {
                jsonObj.put("productInfo", productInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    private void callbackOut(String response) {
        Log.i(TAG, "callbackOut,response: " + response);
        // With no callback set, the response is only logged.
        if (this.mCallback != null) {
            this.mCallback.callback(response);
        }
    }

    @Override
    public void getProductInfo(Activity activity, CTIGameRequest data, InfoCallback callback) {
    }

    @Override
    public void clearPurchase(Context context) {
    }
}
