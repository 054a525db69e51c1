package com.callalin.platform.ui.analytics.eventkeys.core

import com.callalin.core.android.NXPApplicationManager
import org.json.JSONObject

/**
 * The app's event keys: the asset eventkeys.json maps each event title to its key for each analytics
 * provider, e.g. {"PURCHASE": {"nxLogKey": "purchase"}}.
 */
object NUIEventKeysKeyLoader {
    private val keys: JSONObject by lazy {
        val context = NXPApplicationManager.getInstance().applicationContext
        context.assets.open("eventkeys.json").use { JSONObject(it.readBytes().toString(Charsets.UTF_8)) }
    }

    fun getEventKey(eventTitle: String, providerKey: String): String? =
        keys.optJSONObject(eventTitle)?.optString(providerKey)?.takeIf { it.isNotEmpty() }
}
