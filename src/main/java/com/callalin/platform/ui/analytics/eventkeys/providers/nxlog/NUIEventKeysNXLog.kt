package com.callalin.platform.ui.analytics.eventkeys.providers.nxlog

import android.content.Context
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.analytics.eventkeys.core.NUIEventKeysKeyLoader
import com.callalin.platform.ui.analytics.eventkeys.providers.NUIEventKeysProvider
import com.callalin.platform.ui.base.NUINXLogDelegate

/**
 * NXLog 이벤트 전송 모듈
 *
 * NUINXLogDelegate 를 통해 eventKey 와 json parameters 를 NXLog 로 전송한다.
 * PURCHASE / 1stPurchase 이벤트는 value/currency 포맷을 NXLog의 itemunitprice/currencycode 스키마로 재구성한 뒤 전송한다.
 * NXLog delegate 가 없거나 eventKey 가 없으면 전송을 생략한다.
 *
 * @see NUIEventKeysProvider
 * @see NUIEventKeysKeyLoader
 * @see NUINXLogDelegate
 */
internal object NUIEventKeysNXLog : NUIEventKeysProvider() {
    override fun trackingEvent(applicationContext: Context, eventTitle: String, parameters: Map<String, Any>) {
        // Without a registered NXLog delegate the event is dropped silently. The key lookup and
        // purchase path are not attempted.
        val nxLogDelegate = NUINXLogDelegate.nxLogDelegate ?: return

        val eventKey = NUIEventKeysKeyLoader.getEventKey(eventTitle, "nxLogKey")
        if(eventKey.isNullOrBlank()) return

        if(eventTitle == "PURCHASE" || eventTitle == "1stPurchase") {
            trackingPurchase(applicationContext, eventKey, parameters)
        } else {
            // Empty parameters are sent as null rather than an empty JSON object.
            val parametersString = if(parameters.isNotEmpty()) NXPJsonUtil.toJsonString(parameters) else null
            ToyLog.dd("[NXLog] tracking event - eventKey : $eventKey, parameters :\n$parameters")
            nxLogDelegate.sendNXLog(eventKey, parametersString)
        }
    }

    /**
     * 구매 이벤트 트래킹
     *
     * NXLog delegate 가 설정되어 있고 value, currency 가 모두 있어야 트래킹이 동작한다.
     */
    override fun trackingPurchase(applicationContext: Context, eventKey: String, parameters: Map<String, Any>) {
        val nxLogDelegate = NUINXLogDelegate.nxLogDelegate ?: return
        // Both "value" and "currency" must be present, or the purchase is not sent at all.
        if(!parameters.containsKey("value") || !parameters.containsKey("currency")) return

        // A copy is edited, so the caller's map keeps its original keys. For example, {value=1200,
        // currency=KRW} becomes {itemunitprice="1200", currencycode=KRW}. The price is always sent
        // as a string.
        val nxLogParameters = parameters.toMutableMap().apply {
            put("itemunitprice", parameters["value"].toString())
            // The map's value type is non-null Any, so this cannot be null once containsKey has
            // passed.
            put("currencycode", parameters["currency"]!!)
            remove("value")
            remove("currency")
        }
        ToyLog.dd("[NXLog] tracking purchase - eventKey : $eventKey, parameters :\n$nxLogParameters")
        nxLogDelegate.sendNXLog(eventKey, NXPJsonUtil.toJsonString(nxLogParameters))
    }
}
