package com.callalin.core_ktx.core.log

import android.util.Log
import com.callalin.core_ktx.core.log.model.ToyLogCategory

/** The SDK's log: lines go to the platform log under "ToyLog" with their category; dd is the debug-only form. */
object ToyLog {
    private const val TAG = "ToyLog"

    fun e(category: ToyLogCategory, message: String) {
        Log.e(TAG, "[${category.tag}] $message")
    }

    fun d(category: ToyLogCategory, message: String) {
        Log.d(TAG, "[${category.tag}] $message")
    }

    fun dd(message: String) {
        Log.d(TAG, message)
    }
}
