// Stand-in for the pay hub that hosts the channel plug-in (its framework classes can't be had here): a channel's restore.
package com.vallera.oversea.business;

import android.content.Context;
import com.vallera.oversea.newapi.response.ICTICallback;
import com.vallera.oversea.newapi.response.ICallback;
import com.vallera.oversea.newapi.response.IGetPurchaseCallback;
import java.util.List;

public interface IBaseRestore {
    void init(Context context, ICallback callback);

    void getPurchaseList(Context context, IGetPurchaseCallback callback);

    void postProvide(List<String> productIds, ICTICallback callback);
}
