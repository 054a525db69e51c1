package com.callalin.platform.ui.push

import android.content.Context
import android.content.pm.PackageManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** A push kept back while push delay is on: its text, its data and what is logged of its delivery. */
class NUIPushInfo(
    val message: String,
    val bundleMap: Map<String, Any?>,
    val activityDetectionLogInfo: ActivityDetectionLogInfo,
) {
    class ActivityDetectionLogInfo(val serverToClientTime: String) {
        var notificationTime: String? = null
        var afterActionInfo: String? = null
        var isPushTimeout: Boolean = false
    }
}

/**
 * The push-delay state in the app's preferences: whether detection was asked for, granted and registered, the
 * last transitions seen, and the pushes kept back. Push delay is enabled by the app's manifest meta-data
 * NPUserActivityDetection.
 */
class NUIUserActivitySharedPreference(private val context: Context) {
    private val preferences = context.getSharedPreferences("NPUserActivityDetectionPref", Context.MODE_PRIVATE)
    private val gson = Gson()

    var requestActivityDetectionResult: Boolean
        get() = preferences.getBoolean("requestActivityDetectionResult", false)
        set(value) = preferences.edit().putBoolean("requestActivityDetectionResult", value).apply()

    /** Whether the user has been asked already. */
    var firstTimeAskingActivityDetection: Boolean
        get() = preferences.getBoolean("firstTimeAskingActivityDetection", false)
        set(value) = preferences.edit().putBoolean("firstTimeAskingActivityDetection", value).apply()

    var grantedActivityDetection: Boolean
        get() = preferences.getBoolean("grantedActivityDetection", false)
        set(value) = preferences.edit().putBoolean("grantedActivityDetection", value).apply()

    val enableActivityDetection: Boolean
        get() = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getBoolean("NPUserActivityDetection", false) ?: false

    var previousActionInfo: String?
        get() = preferences.getString("previousActionInfo", null)
        set(value) = preferences.edit().putString("previousActionInfo", value).apply()

    /** A copy of the pushes kept back, by push id. */
    val pushInfoList: Map<String, NUIPushInfo>
        get() = gson.fromJson(preferences.getString("pushInfoList", "{}"), object : TypeToken<Map<String, NUIPushInfo>>() {}.type)

    fun addPushInfo(pushId: String, pushInfo: NUIPushInfo) {
        preferences.edit().putString("pushInfoList", gson.toJson(pushInfoList + (pushId to pushInfo))).apply()
    }

    fun removePushInfo(pushId: String) {
        preferences.edit().putString("pushInfoList", gson.toJson(pushInfoList - pushId)).apply()
    }
}
