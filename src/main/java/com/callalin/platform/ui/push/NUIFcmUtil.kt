/*
 * Sets up Firebase Cloud Messaging for the app and reports the outcome to an optional listener as
 * a (code, message) pair. initializeFCM checks Google Play services first, and may show a
 * resolution dialog. On Android 13 and later it asks for the notification permission once, then
 * hands off to getFcmToken. getFcmToken reuses a token kept in private SharedPreferences if it was
 * stored under the current app version code; otherwise it fetches one from FirebaseMessaging and
 * stores it with that version. Companion helpers delete the token and can request a new one, build
 * the default channel id, and create a notification channel.
 */
package com.callalin.platform.ui.push

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.messaging.FirebaseMessaging
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.android.NXPApplicationManager
import com.callalin.core.preference.NXToyCommonPreferenceController
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.util.NXPackageUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.platform.ui.policy.permission.NUIPermissionRequestCodes
import com.callalin.platform.ui.policy.permission.NUIRequestPermissionInfo
import com.callalin.platform.ui.policy.permission.NUIRuntimePermission
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NUIFcmUtil {


    companion object {

        const val GOOGLE_PLAY_STORE_NOT_AVAILABLE = "Google init fail, Android market is not installed."
        const val GOOGLE_API_NOT_AVAILABLE = "Google sign-in not available."

        /**
         * Runs on an IO coroutine and only starts the asynchronous deletion. A failed deletion
         * ends silently, and no new token is requested. The catch covers exceptions thrown while
         * starting the call; task failures come back through the task instead.
         */
        fun deleteInstanceId(isReissueToken: Boolean) {
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    FirebaseMessaging.getInstance().deleteToken()
                        .addOnCompleteListener { task ->
                            if (!task.isSuccessful) {
                                return@addOnCompleteListener
                            }
                            if (isReissueToken) {
                                recreateToken()
                            }
                        }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Reading token starts a token request, but the returned Task is not observed. The new
         * token is therefore neither stored in the preferences nor reported by this call.
         */
        internal fun recreateToken() {
            FirebaseMessaging.getInstance().token
        }

        /**
         * getInstance(true) throws when the config manager is not initialized, so the fallback
         * initializes it with the application manager before use. For a service id "abc", the
         * result is "abc_general_default".
         */
        fun getDefaultChannelId(): String {
            val nxpApplicationManager: NXPApplicationConfigManager = try {
                NXPApplicationConfigManager.getInstance(true)
            } catch (e: Exception) {
                ToyLog.e(Push.PUSH, "In getDefaultChannelId, NXPApplicationConfigManager is not initialized. $e")
                val manager = NXPApplicationConfigManager.getInstance()
                manager.initialize(NXPApplicationManager.getInstance())
                manager
            }
            return nxpApplicationManager.getServiceId() + "_general_default"
        }

        /**
         * Does nothing below Android 8.0, where notification channels do not exist.
         */
        fun createNotificationChannel(context: Context, channelId: String, channelName: String, soundResName: String?) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val nManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val channels = nManager.notificationChannels

                // An existing channel keeps its original name and sound. Calling again with the
                // same id and different settings changes nothing.
                if (channels.any { it.id == channelId }) return

                val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)

                var soundUri: Uri? = null
                if (soundResName != null && soundResName.isNotEmpty()) {
                    soundUri = Uri.parse("android.resource://" + context.packageName + "/raw/" + soundResName)
                    ToyLog.d(Push.PUSH, "soundUri = $soundUri")
                }

                if (soundUri != null) {
                    val audioAttributes = AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build()
                    channel.setSound(soundUri, audioAttributes)
                }

                channel.enableLights(true)
                channel.enableVibration(true)
                nManager.createNotificationChannel(channel)
            }
        }
    }

    /**
     * Returns false only when Play services are unavailable. A true result does not mean a token
     * exists, since the token arrives later through the listener. The session observer is
     * registered before any check, so it is added even on failure.
     */
    fun initializeFCM(activity: Activity, isSkipErrorDialog: Boolean, listener: ((Int, String) -> Unit)?): Boolean {
        val pushManager = NUIPush.getInstance()
        pushManager.addSessionObserver(activity.applicationContext)

        val available = isAvailable(activity, false)
        // When Play services are missing and the Play Store package is absent too, no dialog can
        // help. It reports and returns at once. If the store is installed, control falls to the
        // next check, which also fails because the status is not SUCCESS.
        if (ConnectionResult.SERVICE_MISSING == available) {
            try {
                activity.packageManager.getApplicationInfo("com.android.vending", 0)
            } catch (e: PackageManager.NameNotFoundException) {
                ToyLog.d(Push.PUSH, GOOGLE_PLAY_STORE_NOT_AVAILABLE)
                listener?.let { it(available ,GOOGLE_PLAY_STORE_NOT_AVAILABLE) }
                return false
            }
        }

        if (ConnectionResult.SUCCESS != available) {
            ToyLog.d(Push.PUSH, GOOGLE_API_NOT_AVAILABLE)
            // A second status check shows the resolution dialog unless it is skipped. The listener
            // receives the Play services status code itself, not an NXToyErrorCode.
            isAvailable(activity, !isSkipErrorDialog)
            listener?.let { it(available ,GOOGLE_API_NOT_AVAILABLE) }
            return false
        }

        val context = activity.applicationContext
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val preferenceController = NXToyCommonPreferenceController.getInstance()
            // Asked only once per install. The callback ignores the grant result, marks the
            // permission as asked, and fetches the token whether or not it was granted. True is
            // returned before that callback runs.
            if (preferenceController.isFirstTimeAskingPermission(Manifest.permission.POST_NOTIFICATIONS)) {
                // On first launch, ask for the notification permission before fetching the token
                val requestPermissionList = NUIRequestPermissionInfo()
                requestPermissionList.addPermission(Manifest.permission.POST_NOTIFICATIONS)
                NUIRuntimePermission.requestPermissionsInternal(
                    activity,
                    requestPermissionList,
                    NUIPermissionRequestCodes.REQUEST_PUSH_NOTIFICATION.code
                ) { _, _, _ ->
                    preferenceController.firstTimeAskingPermission(Manifest.permission.POST_NOTIFICATIONS, false)
                    getFcmToken(context, listener)
                }
                return true
            }
        }
        getFcmToken(context, listener)
        return true
    }

    internal fun getFcmToken(context: Context, listener:  ((Int, String) -> Unit)?) {
        val regId = getRegistrationToken(context)
        // A cached token for the current app version reports SUCCESS with an empty message,
        // without contacting Firebase.
        if (regId.isNotEmpty()) {
            listener?.let { it(NXToyErrorCode.SUCCESS.code , "") }
            return
        }

        ToyLog.dd("Try to make registration Token")
        // A failed or canceled task also completes; its failure or cancel listener reports it to
        // the listener, so the completion branch only logs it.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val token = task.result
                // The token is committed before the listener is called, so a later
                // getRegistrationToken in the same version returns it.
                storeRegistrationToken(context, token)

                val logMessage = "Success to make registration token"
                ToyLog.d(Push.PUSH, logMessage)
                listener?.let { it(NXToyErrorCode.SUCCESS.code , "") }
            } else {
                val logMessage = "Fail to make registration Token, Error :${task.exception}"
                ToyLog.e(Push.PUSH, logMessage)
            }
        }.addOnFailureListener { exception ->
            val logMessage = "Fail to make registration Token, Error :$exception"
            ToyLog.e(Push.PUSH, logMessage)
            listener?.let { it(NXToyErrorCode.CODE_PUSH_UNKNOWN_ERROR.code , logMessage) }
        }.addOnCanceledListener {
            val logMessage = "canceled to make registration Token"
            ToyLog.d(Push.PUSH, logMessage)
            listener?.let { it(NXToyErrorCode.CODE_PUSH_REQUEST_TOKEN_CANCELED.code, logMessage) }
        }
    }

    /**
     * Returns the Play services status even when a dialog is shown. The dialog appears only for
     * user-resolvable errors when showErrorDialog is true, and it is posted to the main
     * dispatcher.
     */
    private fun isAvailable(activity: Activity, showErrorDialog: Boolean): Int {
        val applicationContext = activity.applicationContext
        val currentCheck = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(applicationContext)
        if (GoogleApiAvailability.getInstance().isUserResolvableError(currentCheck) && showErrorDialog) {
            val errorDialog: Dialog? = GoogleApiAvailability.getInstance().getErrorDialog(activity, currentCheck, 9001)
            errorDialog?.let { dialog ->
                CoroutineScope(Dispatchers.Main).launch {
                    dialog.show()
                }
            }
        }
        return currentCheck
    }

    /**
     * Preference keys shared by getRegistrationToken and storeRegistrationToken. Both must use the
     * same keys for the cached token to be found.
     */
    private val PROPERTY_REG_TOKEN = "registration_id"
    private val PROPERTY_APP_VERSION = "appVersion"

    fun getRegistrationToken(context: Context): String {
        val prefs = getFcmPreferences(context)
        val registrationId = prefs.getString(PROPERTY_REG_TOKEN, "")
        // Int.MIN_VALUE as the default means a token saved without a version normally fails the
        // version check below.
        val registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Int.MIN_VALUE)

        if (registrationId.isNullOrEmpty()) {
            ToyLog.d(Push.PUSH, "Registration Token is empty.")
            return ""
        }

        val currentVersion = NXPackageUtil.getAppVersionCode(context)
        // A token stored under version code 5 is ignored once the app reports 6. getFcmToken then
        // fetches and stores a fresh one.
        if (registeredVersion != currentVersion) {
            ToyLog.d(Push.PUSH, "App version changed.")
            return ""
        }
        return registrationId
    }

    /**
     * Passing a null token to putString removes the key, so getRegistrationToken then returns "".
     * commit writes synchronously, which keeps the stored token and its version consistent before
     * callers continue.
     */
    fun storeRegistrationToken(context: Context, registrationToken: String?) {
        val packageVersionCode = NXPackageUtil.getAppVersionCode(context)
        ToyLog.d(Push.PUSH, "Store registrationToken, app version $packageVersionCode")

        val prefs = getFcmPreferences(context)
        val editor = prefs.edit()
        editor.putString(PROPERTY_REG_TOKEN, registrationToken)
        editor.putInt(PROPERTY_APP_VERSION, packageVersionCode)
        editor.commit()
    }

    private fun getFcmPreferences(context: Context): SharedPreferences {
        // Both the token and its app version live in this one private preferences file, so both
        // read and write paths must use this helper.
        return context.getSharedPreferences("NPAccountGCMPref", Context.MODE_PRIVATE)
    }
}
