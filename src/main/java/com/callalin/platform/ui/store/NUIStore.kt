/*
 * Every step except the vendor purchase takes its answer straight from a PlayStore return value,
 * and the purchase ends in a callback. payment and restore each build a mutable transaction, run
 * issueStamp and then deliver on it, and turn it into an NUIStoreTransaction with get(). payment
 * hands that result to done, and restore returns one result for each owned purchase.
 */
package com.callalin.platform.ui.store

import android.app.Activity
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Store
import com.callalin.platform.store.billing.Constants
import com.callalin.platform.ui.store.model.NUIPaymentParams
import com.callalin.platform.ui.store.model.NUIRestoreParams
import com.callalin.platform.ui.store.model.NUIStoreMutableTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransaction
import com.callalin.platform.ui.store.model.NUIStoreTransactionStatus
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorPurchase
import standin.PlayStore

/**
 * Runs payments and restores with the vendor (the app store) and the store server: the vendor's product is
 * checked, the server issues a stamp, the vendor takes the payment, and the server consumes the delivered
 * purchase. Each step moves the transaction's status.
 */
object NUIStore {
    /**
     * The ids go straight to PlayStore, and this method does no filtering or caching of its own.
     */
    fun requestProducts(productIds: List<String>): List<NUIVendorProduct> = PlayStore.products(productIds)

    fun payment(activity: Activity, params: NUIPaymentParams, done: (NUIStoreTransaction) -> Unit) {
        val transaction = NUIStoreMutableTransaction(NUIStoreTransactionStatus.Initialized)
        transaction.paymentParams = params
        // Only the first product found for the requested ids is bought. If none is found, the
        // transaction fails before any stamp is issued.
        val product = PlayStore.products(params.products.map { it.productId }).firstOrNull()
        if (product == null) {
            transaction.error = NUIStoreError(Constants.ErrorCode.BillingProductNotFound.value, "No such product")
            transaction.status = NUIStoreTransactionStatus.Failed
            return finish(transaction, done)
        }
        transaction.vendorProduct = product
        transaction.status = NUIStoreTransactionStatus.VendorChecked
        // The quantity is taken from the first product line of the params.
        val quantity = params.products.first().quantity
        // The stamp is issued before the vendor purchase begins, so the status reads Issued while
        // the purchase is under way.
        issueStamp(transaction, product.id)
        PlayStore.purchase(activity, product, quantity, object : PlayStore.PurchaseCallback {
            // deliver moves the status through VendorPurchased to PaymentCompleted, and finish
            // then logs the transaction and reports it.
            override fun purchased(purchase: NUIVendorPurchase) {
                deliver(transaction, purchase)
                finish(transaction, done)
            }

            override fun canceled() {
                // A cancel or a failure records an error with its billing error code and ends the
                // transaction without delivering or consuming anything.
                transaction.error = NUIStoreError(Constants.ErrorCode.BillingVendorPurchaseUserCancel.value, "User canceled")
                transaction.status = NUIStoreTransactionStatus.Canceled
                finish(transaction, done)
            }

            override fun failed(message: String) {
                transaction.error = NUIStoreError(Constants.ErrorCode.BillingVendorPurchaseFailed.value, message)
                transaction.status = NUIStoreTransactionStatus.Failed
                finish(transaction, done)
            }
        })
    }

    /** The paid purchases that were not delivered yet, each delivered now. */
    fun restore(params: NUIRestoreParams): List<NUIStoreTransaction> =
        PlayStore.ownedPurchases().map { purchase ->
            val transaction = NUIStoreMutableTransaction(NUIStoreTransactionStatus.RecoverInitialized)
            // Each owned purchase gets its own transaction, starting at RecoverInitialized. It
            // goes through the same stamp and deliver steps as a payment, so every restored
            // purchase is consumed.
            transaction.restoreParams = params
            transaction.vendorPurchase = purchase
            issueStamp(transaction, purchase.productId)
            deliver(transaction, purchase)
            ToyLog.d(Store.STORE, transaction.toString())
            transaction.get()
        }

    private fun issueStamp(transaction: NUIStoreMutableTransaction, productId: String) {
        // PlayStore returns the stamp as an array with the stamp id first and the token second. An
        // array shorter than two would throw here.
        val stamp = PlayStore.issueStamp(transaction.userId, productId, transaction.stampPayload)
        transaction.stampId = stamp[0]
        transaction.stampToken = stamp[1]
        transaction.status = NUIStoreTransactionStatus.Issued
    }

    private fun deliver(transaction: NUIStoreMutableTransaction, purchase: NUIVendorPurchase) {
        transaction.vendorPurchase = purchase
        transaction.status = NUIStoreTransactionStatus.VendorPurchased
        // Purchased is set only when the transaction needs a delivery check. In either case the
        // status ends at PaymentCompleted once the purchase is consumed.
        if (transaction.needToCheckDelivery) transaction.status = NUIStoreTransactionStatus.Purchased
        PlayStore.consume(purchase)
        transaction.status = NUIStoreTransactionStatus.Consumed
        transaction.status = NUIStoreTransactionStatus.PaymentCompleted
    }

    private fun finish(transaction: NUIStoreMutableTransaction, done: (NUIStoreTransaction) -> Unit) {
        // The same logging and reporting end payment on every path: success, missing product,
        // cancel and failure.
        ToyLog.d(Store.STORE, transaction.toString())
        done(transaction.get())
    }
}
