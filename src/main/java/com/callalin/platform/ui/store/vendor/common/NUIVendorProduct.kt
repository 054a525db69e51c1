package com.callalin.platform.ui.store.vendor.common

import com.callalin.platform.ui.store.model.NUIBillingPlan

/** A kind of product at the vendor, with the plan it is paid by. */
enum class NUIProductType(val plan: NUIBillingPlan) {
    InApp(NUIBillingPlan.Purchase),
    Subscription(NUIBillingPlan.Subscription)
}

/** A product as the vendor (the app store) lists it. */
class NUIVendorProduct(
    val id: String,
    val type: NUIProductType,
    val title: String,
    val description: String,
    val priceAmountMicros: Long?,
    val priceCurrencyCode: String?,
    val formattedPrice: String,
)

/** A purchase as the vendor reports it. */
open class NUIVendorPurchase(
    val productId: String,
    val quantity: Int,
    val productType: NUIProductType,
    val purchaseData: String,
    val vendorToken: String,
)

/** A subscription purchase, with the id of the subscription it renews. */
class NUIVendorSubscription(
    productId: String,
    quantity: Int,
    purchaseData: String,
    vendorToken: String,
    val originalId: String?,
) : NUIVendorPurchase(productId, quantity, NUIProductType.Subscription, purchaseData, vendorToken)
