// Stand-in for the pay hub that hosts the channel plug-in (its framework classes can't be had here): a channel's product query.
package com.vallera.oversea.business;

import android.app.Activity;
import android.content.Context;
import com.vallera.oversea.api.request.CTIGameRequest;
import com.vallera.oversea.newapi.response.InfoCallback;
import java.util.HashMap;

public interface IGetProduct {
    void getProductInfo(Context context, HashMap<String, String> products, InfoCallback callback);

    void getProductInfo(Activity activity, HashMap<String, String> products, InfoCallback callback);

    void getProductInfo(Activity activity, CTIGameRequest request, InfoCallback callback);

    void clearPurchase(Context context);
}
