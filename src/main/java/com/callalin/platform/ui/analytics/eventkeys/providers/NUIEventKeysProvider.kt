package com.callalin.platform.ui.analytics.eventkeys.providers

import android.content.Context

/** An analytics service that the app's events and purchases are tracked with. */
abstract class NUIEventKeysProvider {
    abstract fun trackingEvent(applicationContext: Context, eventTitle: String, parameters: Map<String, Any>)

    abstract fun trackingPurchase(applicationContext: Context, eventKey: String, parameters: Map<String, Any>)
}
