/*
 * Holds the mutable state of one store transaction while it is being built and run, and hands out
 * an immutable NUIStoreTransaction snapshot through get(). Callers feed it through write-only
 * properties (paymentParams or restoreParams, vendorProduct, vendorPurchase), whose setters spread
 * each input across the public fields, the first payment product and a private stamp payload. The
 * stamp payload is re-encoded as Base64 JSON on every read of stampPayload. Status changes go into
 * a private history that toString prints.
 */
package com.callalin.platform.ui.store.model

import com.callalin.core_ktx.core.extensions.base64DecodeStr
import com.callalin.core_ktx.core.extensions.base64EncodeStr
import com.callalin.core_ktx.core.extensions.observable
import com.callalin.platform.ui.store.NUIStoreError
import com.callalin.platform.ui.store.vendor.common.NUIVendorProduct
import com.callalin.platform.ui.store.vendor.common.NUIVendorPurchase
import com.callalin.platform.ui.store.vendor.common.NUIVendorSubscription
import kotlin.properties.Delegates
import org.json.JSONObject

internal data class NUIStoreMutableTransaction(
    private var _status: NUIStoreTransactionStatus
) {

    internal var error: NUIStoreError? = null
    internal var stampId: String = ""
    internal var stampToken: String = ""
    /**
     * The history always starts with the constructor status, so it holds at least one entry before
     * any change.
     */
    private val _statusHistories = mutableListOf(_status.rawValue)
    // Every status change is recorded in the history
    internal var status: NUIStoreTransactionStatus by Delegates.observable(_status) {
        _statusHistories.add(status.rawValue)
    }
    internal var paymentProducts: MutableList<NUIPaymentProduct> = mutableListOf()
    internal var billingPlanType: NUIBillingPlan = NUIBillingPlan.Purchase
    internal var quantityDialogFlag = true
    internal var userId: String = ""
    /**
     * Defaults to an empty JSON object in Base64, as do servicePayload and meta, so decoding them
     * never sees a blank string.
     */
    internal var purchaseData: String = JSONObject().base64EncodeStr()
    internal var originalId: String? = null
    internal var vendorToken = ""
    private val _stampPayload = StampPayload()
    internal var servicePayload: String = JSONObject().base64EncodeStr()
    internal var inflowPath: String? = null
    internal var meta: String = JSONObject().base64EncodeStr()
    internal var encryptedUserId: String? = null

    internal val stampPayload: String
        get() {
            return _stampPayload.base64EncodeStr
        }

    fun addPaymentProduct(product: NUIPaymentProduct) {
        paymentProducts.add(product)
    }

    private fun setPaymentProduct(products: List<NUIPaymentProduct>) {
        paymentProducts.addAll(products)
    }

    fun get(): NUIStoreTransaction {
        // The live paymentProducts list is passed in, and servicePayload is decoded from Base64 at
        // this point.
        return NUIStoreTransaction(status, paymentProducts, billingPlanType, stampId, stampToken, servicePayload.base64DecodeStr(), error)
    }

    internal val needToCheckDelivery: Boolean
        get() {
            // A null inflowPath counts as not "eve". For example, a Purchase with a null path
            // gives true, while a Purchase with "eve", or any non-Purchase plan, gives false.
            return billingPlanType == NUIBillingPlan.Purchase && "eve" != inflowPath
        }

    // Write-only: the setter copies the vendor product into this transaction
    internal var vendorProduct: NUIVendorProduct
        set(value) {
            billingPlanType = value.type.plan
            // Only the first payment product is changed. If the list is empty, a new one is added
            // and any later products are left as they are.
            paymentProducts.firstOrNull()?.let {
                it.productId = value.id
                it.productType = value.type
            } ?: addPaymentProduct(
                NUIPaymentProduct(
                    value.id,
                    productType = value.type
                )
            )
            // These two values reach the server only through the stampPayload JSON.
            _stampPayload.priceAmountMicros = value.priceAmountMicros
            _stampPayload.currencyCode = value.priceCurrencyCode
        }
        @Throws(Error::class)
        get() = throw Error("You cannot read from this object.")

    internal var vendorPurchase: NUIVendorPurchase
        set(value) {
            billingPlanType = value.productType.plan
            paymentProducts.firstOrNull()?.let {
                it.productId = value.productId
                it.quantity = value.quantity
                it.productType = value.productType
            } ?: addPaymentProduct(
                NUIPaymentProduct(
                    value.productId,
                    value.quantity,
                    value.productType
                )
            )
            purchaseData = value.purchaseData
            vendorToken = value.vendorToken
            // Only subscriptions carry originalId. For other purchases, any earlier value is kept.
            if (value is NUIVendorSubscription) {
                originalId = value.originalId
            }
        }
        @Throws(Error::class)
        get() = throw Error("You cannot read from this object.")

    internal var paymentParams: NUIPaymentParams
        set(value) {
            // This appends rather than replaces. If vendorProduct was set first on an empty list,
            // its product stays first and these follow it; if this setter runs first,
            // vendorProduct later overwrites the first of these.
            setPaymentProduct(value.products)
            userId = value.userId
            _stampPayload.characterId = value.characterId
            meta = value.meta
            servicePayload = value.servicePayload
            quantityDialogFlag = value.quantityDialogFlag
            inflowPath = value.inflowPath
        }
        @Throws(Error::class)
        get() = throw Error("You cannot read from this object.")

    internal var restoreParams: NUIRestoreParams
        set(value) {
            // Unlike paymentParams, this leaves the products, quantityDialogFlag and inflowPath
            // unchanged.
            userId = value.userId
            _stampPayload.characterId = value.characterId
            meta = value.meta
            servicePayload = value.servicePayload
        }
        @Throws(Error::class)
        get() = throw Error("You cannot read from this object.")

    override fun toString(): String {
        return buildString {
            appendLine("${this@NUIStoreMutableTransaction::class.simpleName} {")

            appendLine("    error : $error,")
            appendLine("    stampId : $stampId,")
            appendLine("    stampToken : $stampToken,")
            appendLine("    status : $status,")
            appendLine("    paymentProducts : $paymentProducts,")
            appendLine("    billingPlanType : $billingPlanType,")
            appendLine("    quantityDialogFlag : $quantityDialogFlag,")
            appendLine("    userId : $userId,")
            appendLine("    purchaseData : $purchaseData,")
            appendLine("    originalId : $originalId,")
            append("    vendorToken : $vendorToken")

            appendLine(",")
            appendLine("    stampPayload : $_stampPayload,")
            appendLine("    statusHistories : $_statusHistories")
            append("}")
        }.trimMargin()
    }

    private data class StampPayload(
        var characterId: String? = null,
        var priceAmountMicros: Long? = null,
        var currencyCode: String? = null
    ) {
        /**
         * Each key is written only when its value is non-null, so an empty payload encodes as an
         * empty object. The price is stored as a string: 1990000 micros becomes "price":"1990000".
         */
        private fun toJson(): JSONObject {
            val jsonObject = JSONObject()
            if (characterId != null) {
                jsonObject.put("character_id", characterId)
            }
            if (priceAmountMicros != null) {
                jsonObject.put("price", priceAmountMicros.toString())
            }
            if (currencyCode != null) {
                jsonObject.put("currency", currencyCode)
            }
            return jsonObject
        }

        val base64EncodeStr: String
            get() {
                return toJson().base64EncodeStr()
            }
    }
}
