/*
 * A process-wide singleton through which the game reaches the account SDK. The first getInstance
 * call with a context sets up the platform managers and the log delegate. Later calls only record
 * the latest activity, which is held weakly. Permission requests go to NUIRuntimePermission, and
 * billing calls go to NUIStore and turn its products and transactions into the NXToy result types
 * the listener receives.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationManager;
import com.callalin.platform.ui.base.NUINXLogDelegate;
import com.callalin.platform.ui.policy.permission.NUIRuntimePermission;

import android.icu.util.Region;

import com.callalin.core.session.NXToySessionManager;
import com.callalin.platform.store.billing.Constants;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.platform.ui.store.NUIStore;
import com.callalin.platform.ui.store.NUIStoreError;
import com.callalin.platform.ui.store.model.NUIBillingPlan;
import com.callalin.platform.ui.store.model.NUIPaymentParams;
import com.callalin.platform.ui.store.model.NUIPaymentProduct;
import com.callalin.platform.ui.store.model.NUIRestoreParams;
import com.callalin.platform.ui.store.model.NUIStoreSystemType;
import com.callalin.platform.ui.store.model.NUIStoreTransaction;
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import kr.co.callalin.mdev.android.permission.NXPRequestPermissionInfo;
import kr.co.callalin.npaccount.listener.NPRuntimePermissionListener;
import kr.co.callalin.npaccount.auth.result.NXToyBillingResult;
import kr.co.callalin.npaccount.auth.result.NXToyRequestProductsResult;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingProduct;
import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;
import kr.co.callalin.npaccount.billing.NXPPaymentProduct;
import kr.co.callalin.npaccount.billing.NXPRestoreInfo;
import kr.co.callalin.npaccount.stats.NXLog;
import kr.co.callalin.toy.listener.NPListener;

/** The account SDK's facade: the game hands it its activity, results, intents and permission answers. */
public class NPAccount {
    private static final String TAG = "NPAccount";
    /**
     * Created lazily by the synchronized getInstance() and never reset.
     */
    private static NPAccount instance;

    /**
     * Stays null until a non-null context arrives, and also serves as the guard that runs setup
     * only once.
     */
    private Context applicationContext;
    /**
     * Weak, so a destroyed activity can be collected; getActivity can then return null.
     */
    private WeakReference<Activity> activity = new WeakReference<>(null);

    public static synchronized NPAccount getInstance() {
        if (instance == null) instance = new NPAccount();
        return instance;
    }

    public static NPAccount getInstance(Context context) {
        NPAccount account = getInstance();
        if (context == null) return account;
        // Setup runs only for the first non-null context; later contexts skip it.
        if (account.applicationContext == null) {
            account.applicationContext = context.getApplicationContext();
            NXPApplicationManager.getInstance().setApplicationContext(context);
            NXPApplicationConfigManager.getInstance().initialize(NXPApplicationManager.getInstance());
            NUINXLogDelegate.setNxLogDelegate(NXLog.getInstance());
        }
        // Replaced only when the context is an Activity; an application context leaves the current
        // one.
        if (context instanceof Activity) account.activity = new WeakReference<>((Activity) context);
        return account;
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        this.activity = new WeakReference<>(activity);
        Log.d(TAG, "onActivityCreated " + activity.getClass().getSimpleName());
    }

    /** Asks Android for the info's permissions; the listener hears the answer from onRequestPermissionsResult. */
    public void requestPermissions(Activity activity, NXPRequestPermissionInfo info, int requestCode, NPRuntimePermissionListener listener) {
        NUIRuntimePermission.INSTANCE.requestPermissionsWithoutExplanation(activity, info.getPermissions(), requestCode,
                (code, permissions, grantResults) -> {
                    listener.onResult(code, permissions, grantResults);
                    return Unit.INSTANCE;
                });
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        NUIRuntimePermission.INSTANCE.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only logged; nothing else is done with the result.
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onNewIntent(Intent intent) {
        // Only logged; the intent is not passed on.
        Log.d(TAG, "onNewIntent " + intent.getDataString());
    }

    /** Ends billing with the activity that it ran with. */
    public void billingDispose() {
        Log.d(TAG, "billingDispose");
        // After this, getActivity returns null until onActivityCreated or getInstance records an
        // activity again.
        activity = new WeakReference<>(null);
    }

    public Activity getActivity() {
        return activity.get();
    }

    /** The country the store sells in: the device's. */
    public String getCountryLetterCode() {
        return Locale.getDefault().getCountry();
    }

    public Country getCountry() {
        return new Country(getCountryLetterCode());
    }

    public static class Country {
        private final String letterCode;

        Country(String letterCode) {
            this.letterCode = letterCode;
        }

        /** The ISO 3166 numeric code, such as 410 for KR. */
        public int getCountryCodeNumber() {
            return Region.getInstance(letterCode).getNumericCode();
        }
    }

    private static String playerId() {
        // The player id passed to both payment and restore parameters.
        return NXToySessionManager.getInstance().getSession().getNpaCode();
    }

    /** Lists the store's products of the given ids (an error when it has none of them); the listener gets an NXToyRequestProductsResult. */
    public void billingRequestProducts(List<String> productIds, NPListener listener) {
        // Synchronous: the listener is called before this method returns.
        List<NUIVendorProduct> products = NUIStore.INSTANCE.requestProducts(productIds);
        // Returns early with the not-found code. The message names the requested ids.
        if (products.isEmpty()) {
            listener.onResult(new NXToyRequestProductsResult(Constants.ErrorCode.BillingProductNotFound.getValue(), "The store has none of " + productIds, ""));
            return;
        }
        NXToyRequestProductsResult result = new NXToyRequestProductsResult(0, "", "");
        for (NUIVendorProduct product : products) {
            NXToyBillingProduct billingProduct = new NXToyBillingProduct();
            billingProduct.productId = product.getId();
            billingProduct.localizedTitle = product.getTitle();
            billingProduct.localizedDescription = product.getDescription();
            billingProduct.localizedPrice = product.getFormattedPrice();
            // A null micro price becomes 0.
            billingProduct.priceAmountMicros = product.getPriceAmountMicros() == null ? 0 : product.getPriceAmountMicros();
            billingProduct.priceCurrencyCode = product.getPriceCurrencyCode();
            billingProduct.type = product.getType().name();
            billingProduct.valid = true;
            // Filled after every other field, so the JSON holds them all.
            billingProduct.skuDetailJsonStr = NXJsonUtil.toJsonString(billingProduct);
            result.result.products.add(billingProduct);
        }
        listener.onResult(result);
    }

    /** Pays for the info's product through the store; the listener gets an NXToyBillingResult. */
    public void billingPayment(NXPPaymentInfo info, Activity activity, NPListener listener) {
        // The store system is always Google Play here.
        NUIPaymentParams params = info.createPaymentParams(playerId(), NUIStoreSystemType.GooglePlay);
        NUIStore.INSTANCE.payment(activity, params, transaction -> {
            // Each callback carries one transaction, so its error, if any, becomes the result's
            // code.
            listener.onResult(billingResult(Collections.singletonList(transaction)));
            return Unit.INSTANCE;
        });
    }

    /** Delivers what was paid and not delivered yet; the listener always gets an NXToyBillingResult. */
    public void billingRestore(NXPRestoreInfo info, boolean showProgress, Activity activity, NPListener listener) {
        NUIRestoreParams params = info.createRestoreParams(playerId(), showProgress, NUIStoreSystemType.GooglePlay);
        // Restore is synchronous: the listener is called before this method returns.
        listener.onResult(billingResult(NUIStore.INSTANCE.restore(params)));
    }

    /** Success unless the one transaction failed, in which case its error is the result's. */
    private static NXToyBillingResult billingResult(List<NUIStoreTransaction> transactions) {
        // Only a single transaction's error sets the result's code. With 3 transactions, one of
        // them failing, the result code stays 0, and the error appears only on that transaction's
        // entry.
        NUIStoreError error = transactions.size() == 1 ? transactions.get(0).getError() : null;
        NXToyBillingResult result = error == null ? new NXToyBillingResult(0, "", "") : new NXToyBillingResult(error.getCode(), error.getMessage(), "");
        for (NUIStoreTransaction transaction : transactions) {
            NXToyBillingTransaction billing = new NXToyBillingTransaction();
            // State comes from the store status's raw value.
            billing.state = NXToyBillingTransaction.State.getStateFromValue(transaction.getStatus().getRawValue());
            for (NUIPaymentProduct product : transaction.getPaymentProducts()) {
                NXPPaymentProduct paymentProduct = new NXPPaymentProduct();
                paymentProduct.productId = product.getProductId();
                paymentProduct.quantity = product.getQuantity();
                billing.products.add(paymentProduct);
            }
            // The first product also fills the single productId and quantity. A transaction
            // without products leaves them unset.
            if (!billing.products.isEmpty()) {
                billing.productId = billing.products.get(0).productId;
                billing.quantity = billing.products.get(0).quantity;
            }
            billing.stampId = transaction.getStampId();
            billing.stampToken = transaction.getStampToken();
            billing.servicePayload = transaction.getServicePayload();
            // Any plan other than Subscription maps to Inapp.
            billing.type = transaction.getBillingPlanType() == NUIBillingPlan.Subscription
                    ? NXToyBillingTransaction.Type.Subscription : NXToyBillingTransaction.Type.Inapp;
            if (transaction.getError() != null) {
                billing.error.code = transaction.getError().getCode();
                billing.error.message = transaction.getError().getMessage();
            }
            result.result.billingTransactions.add(billing);
        }
        return result;
    }
}
