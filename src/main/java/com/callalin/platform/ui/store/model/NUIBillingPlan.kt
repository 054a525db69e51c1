package com.callalin.platform.ui.store.model

/** How a product is paid: once, or as a subscription. */
enum class NUIBillingPlan {
    Purchase,
    Subscription
}
