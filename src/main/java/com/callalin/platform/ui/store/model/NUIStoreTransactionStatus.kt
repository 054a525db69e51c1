package com.callalin.platform.ui.store.model

/** Where a store transaction stands; the raw values are the billing transaction's state numbers. */
enum class NUIStoreTransactionStatus(val rawValue: Int) {
    Initialized(0),
    PromotionInitialized(2),
    RecoverInitialized(3),
    VendorChecked(5),
    Issued(10),
    VendorPurchased(15),
    Purchased(20),
    Consumed(30),
    PaymentCompleted(35),
    Verified(40),
    Finished(50),
    Canceled(93),
    Failed(99)
}
