package com.callalin.platform.ui.store.model

import com.callalin.platform.ui.store.vendor.common.NUIProductType

/** One product line of a payment. */
data class NUIPaymentProduct(var productId: String = "", var quantity: Int = 1, var productType: NUIProductType? = null)
