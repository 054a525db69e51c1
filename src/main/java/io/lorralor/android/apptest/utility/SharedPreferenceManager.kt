package io.lorralor.android.apptest.utility

import android.content.Context

import io.lorralor.android.apptest.MTKApplicationTracker

import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's local store (preferences Global.LOCAL_STORE_TYPE) of the session log {log: [start, end], isNew, sid},
 * kept until it is sent; nothing is kept before the tracker has the app.
 */
object SharedPreferenceManager {
    private fun preferences() = MTKApplicationTracker.app?.getSharedPreferences(Global.LOCAL_STORE_TYPE, Context.MODE_PRIVATE)

    /** Stores the session log; null removes it. */
    fun putSessionLog(log: Map<String, Any>?) {
        val editor = preferences()?.edit() ?: return
        if (log == null) editor.remove(Global.LOCAL_STORE_SESSION_LOG_KEY)
        else editor.putString(Global.LOCAL_STORE_SESSION_LOG_KEY, JSONObject(log).toString())
        editor.apply()
    }

    /** The stored session log: "log" as strings, the other entries as strings. */
    fun getSessionLog(): Map<String, Any>? {
        val stored = preferences()?.getString(Global.LOCAL_STORE_SESSION_LOG_KEY, null) ?: return null
        val json = JSONObject(stored)
        return json.keys().asSequence().associateWith { key ->
            val value = json.get(key)
            if (value is JSONArray) List(value.length()) { value.getString(it) } else value.toString()
        }
    }
}
