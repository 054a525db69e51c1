package com.callalin.platform.ui.store.model

import com.callalin.platform.ui.store.NUIStoreError

/** A store transaction as it stands. */
class NUIStoreTransaction(
    val status: NUIStoreTransactionStatus,
    val paymentProducts: List<NUIPaymentProduct>,
    val billingPlanType: NUIBillingPlan,
    val stampId: String,
    val stampToken: String,
    val servicePayload: String,
    val error: NUIStoreError?,
)
