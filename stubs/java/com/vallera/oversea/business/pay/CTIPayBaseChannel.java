// Stand-in for the pay hub that hosts the channel plug-in (its framework classes can't be had here): the base of a
// pay channel. The hub hands it the order (model), its screen (view) and the handler that takes the channel's
// messages, then calls prePay and pay.
package com.vallera.oversea.business.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import org.json.JSONObject;

public abstract class CTIPayBaseChannel {
    public interface Request {
        String getProductID();
    }

    public interface Model {
        Request getRequest();

        String getBillNo();
    }

    public interface View {
        Activity getActivity();

        void dismissWaitDialog();
    }

    protected Model mModel;
    protected View mView;
    protected Handler UIHandler;

    public void init(Model model, View view, Handler uiHandler) {
        mModel = model;
        mView = view;
        UIHandler = uiHandler;
    }

    /** The hub ends the channel. */
    public void release() {
        dispose();
    }

    public void prePay() {
    }

    public void pay(Activity activity, JSONObject extra) {
    }

    protected void dispose() {
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    protected boolean isSdkProvide() {
        return false;
    }

    protected boolean needOrder() {
        return true;
    }

    protected boolean needShowSucc() {
        return true;
    }
}
