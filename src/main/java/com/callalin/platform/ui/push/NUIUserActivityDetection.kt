/*
 * Gates activity-recognition transition updates from Google Play services behind a stored consent
 * flag and the runtime permission, then uses detected activity changes to show push messages kept
 * in shared preferences. requestActivityDetection asks for permission through
 * showPermissionConfirmDialog, registers a broadcast PendingIntent aimed at a receiver class
 * loaded by name, and records whether registration succeeded. isPushDelay reads those same
 * preferences to decide whether pushes should be held. onReceive handles either a transition
 * result or a per-push alarm, and both paths end in the four-argument notifyNotification, which
 * shows a stored message and removes it, while notificationRestore reschedules alarms for stored
 * messages.
 */
package com.callalin.platform.ui.push

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionEvent
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push
import com.callalin.core_ktx.core.utils.NXPDateUtil
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.platform.ui.policy.permission.NUIPermissionRequestCodes
import com.callalin.platform.ui.policy.permission.NUIRuntimePermission
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

class NUIUserActivityDetection {

    private val ACTION_TRANSITION_RECEIVER = "android.intent.action.ACTION_TRANSITION_RECEIVER"

    /**
     * Builds an ENTER and an EXIT transition for each of six activity types, giving 12
     * ActivityTransition entries; TILTING and UNKNOWN are not requested, although getActivityType
     * can name them.
     */
    private val activityTransitionList = listOf(
        DetectedActivity.IN_VEHICLE, DetectedActivity.ON_BICYCLE, DetectedActivity.STILL,
        DetectedActivity.WALKING, DetectedActivity.RUNNING, DetectedActivity.ON_FOOT
    )
        .flatMap { type ->
            listOf(
                ActivityTransition.ACTIVITY_TRANSITION_ENTER,
                ActivityTransition.ACTIVITY_TRANSITION_EXIT,
            )
                .map { transition ->
                    ActivityTransition.Builder()
                        .setActivityType(type)
                        .setActivityTransition(transition)
                        .build()
                }
        }


    @SuppressLint("MissingPermission")
    fun requestActivityDetection(activity: Activity, listener : () -> Unit) {
        showPermissionConfirmDialog(activity) { granted ->
            if (granted) {
                val className = "kr.co.callalin.npaccount.push.NPUserActivityReceiver"
                // Class.forName throws ClassNotFoundException when this receiver class cannot be
                // loaded, and nothing in this method catches it.
                val targetClass: Class<*> = Class.forName(className)
                val intent = Intent(ACTION_TRANSITION_RECEIVER)
                intent.setComponent(ComponentName(activity.applicationContext, targetClass))
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so calling
                // again replaces the earlier registration instead of adding one; on S and above it
                // must be mutable so Play services can fill the transition result into the intent.
                val pendingIntent = PendingIntent.getBroadcast(
                    activity.applicationContext, 0, intent,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT.or(PendingIntent.FLAG_MUTABLE)
                    else PendingIntent.FLAG_UPDATE_CURRENT
                )

                val preference = NUIUserActivitySharedPreference(activity.applicationContext)

                ActivityRecognition.getClient(activity)
                    .requestActivityTransitionUpdates(
                        ActivityTransitionRequest(activityTransitionList), pendingIntent
                    )
                    .addOnSuccessListener {
                        // This flag is one of the three conditions isPushDelay requires.
                        preference.requestActivityDetectionResult = true
                    }
                    .addOnFailureListener { e: Exception ->
                        ToyLog.e(
                            Push.PUSH,
                            "User activity detection registration failure : " + e.localizedMessage
                        )
                        preference.requestActivityDetectionResult = false
                    }
            }
            // Runs after the permission answer whether or not it was granted, and before the
            // asynchronous registration reports back, so requestActivityDetectionResult may not be
            // updated yet when the listener runs.
            listener()
        }
    }

    private fun showPermissionConfirmDialog(activity: Activity, listener: (Boolean) -> Unit) {
        val preference = NUIUserActivitySharedPreference(activity.applicationContext)

        // firstTimeAskingActivityDetection is set to true once the user has answered (see below),
        // so a true value means the question was already asked and the stored answer is reused
        // without showing a dialog.
        if (preference.firstTimeAskingActivityDetection) {
            var granted = preference.grantedActivityDetection

            // Check the runtime permission on Android SDK version 29 or above
            if (granted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The stored consent is checked again against the system because the user can
                // revoke ACTIVITY_RECOGNITION in settings later, turning a stored true into false
                // here.
                granted = NUIRuntimePermission.checkGrantedPermission(
                    activity.applicationContext, Manifest.permission.ACTIVITY_RECOGNITION
                )
            }

            return listener(granted)
        }

        // Below Q the permission is granted at install time, so if the Play services variant is
        // not declared in the manifest the answer is false with no dialog; the first-time flag
        // stays unset, so this check repeats on every call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !NUIRuntimePermission.isPermissionFromManifest(
                activity, "com.google.android.gms.permission.ACTIVITY_RECOGNITION"
            )
        ) {
            preference.grantedActivityDetection = false
            return listener(false)
        }

        NUIRuntimePermission.showPermissionConfirmDialog(
            activity, arrayOf(Manifest.permission.ACTIVITY_RECOGNITION)
        ) { result ->
            val isAllGranted = result.errorCode == NXToyErrorCode.SUCCESS.code

            preference.firstTimeAskingActivityDetection = true
            preference.grantedActivityDetection = isAllGranted

            // On Q and above, accepting the explanatory dialog leads to the actual system request,
            // and the final answer comes from grantResults[0]; a denial there still leaves
            // grantedActivityDetection stored as true, which isPushDelay corrects by checking the
            // permission again.
            if (isAllGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                NUIRuntimePermission.requestPermissionsWithoutExplanation(
                    activity,
                    arrayOf(Manifest.permission.ACTIVITY_RECOGNITION),
                    NUIPermissionRequestCodes.REQUEST_USER_ACTIVITY_TRANSITION.code
                ) { _, _, grantResults ->
                    listener(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                }
            } else {
                listener(isAllGranted)
            }
        }
    }

    /**
     * Returns true only when all three hold: detection enabled, registration succeeded and
     * permission granted (checked again on Q and above); for example, a failed registration gives
     * false whatever the other two say.
     */
    fun isPushDelay(context: Context) : Boolean {
        val preference = NUIUserActivitySharedPreference(context)
        val enableActivityDetection = preference.enableActivityDetection
        val isRegisterActivityDetection = preference.requestActivityDetectionResult
        var isPermissionGranted = preference.grantedActivityDetection
        // Check the runtime permission on Android SDK version 29 or above
        if (isPermissionGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isPermissionGranted = NUIRuntimePermission.checkGrantedPermission(
                context, Manifest.permission.ACTIVITY_RECOGNITION
            )
        }
        return enableActivityDetection && isRegisterActivityDetection && isPermissionGranted
    }

    fun onReceive(context: Context, intent: Intent) {

        // Transition results come from the Play services registration; any other intent is treated
        // as an alarm from notificationRestore.
        if (ActivityTransitionResult.hasResult(intent)) {
            val preference = NUIUserActivitySharedPreference(context)
            val previousActionInfo = preference.previousActionInfo

            ActivityTransitionResult.extractResult(intent)?.let { result ->
                result.transitionEvents?.let { events ->
                    val actionInfo = getActivityInfo(events)

                    ToyLog.dd("Receive action : $actionInfo")

                    // Only a change in the summary string releases the stored pushes; receiving
                    // "[STILL_ENTER]" again right after "[STILL_ENTER]" does nothing.
                    if (actionInfo != previousActionInfo) {
                        notifyNotification(context, actionInfo)
                        // Saved after notifying so the next broadcast is compared with this one.
                        preference.previousActionInfo = actionInfo
                    }
                }
            }
        } else {
            val pushId = intent.extras?.getString("pushId")
            ToyLog.dd("UserActivityReceiver - onReceive : $pushId")

            // An alarm release is tagged with "UNKNOWN" and isPushTimeout true, marking it as
            // shown by timeout rather than by an activity change; an intent without pushId does
            // nothing.
            pushId?.let { notifyNotification(context, it, "UNKNOWN", true) }
        }
    }

    fun notificationRestore(context: Context) {
        val preference = NUIUserActivitySharedPreference(context)
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
        // Current time is formatted and then parsed with the same pattern; this parse sits outside
        // the per-entry try, so a failure here ends the whole method.
        val currentTime = NXPDateUtil.changeHour(null, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", 0)
        val c1 = Calendar.getInstance()
        c1.time = format.parse(currentTime)

        preference.pushInfoList.forEach { pushInfo ->
            try {
                val c2 = Calendar.getInstance()
                c2.time = format.parse(pushInfo.value.activityDetectionLogInfo.serverToClientTime)

                val diffInMillis = (c1.timeInMillis - c2.timeInMillis)
                // Truncates to whole minutes, for example 59.9 minutes becomes 59.
                val timeDiff = TimeUnit.MILLISECONDS.toMinutes(diffInMillis)
                ToyLog.dd("[${pushInfo.key}] Time difference : $timeDiff")
                // Entries whose server-to-client time is more than 60 minutes old are dropped
                // without being shown. Newer entries are rescheduled for the rest of their hour.
                if (timeDiff <= 60L) {
                    val restorePlayTime = Calendar.getInstance()
                    // Fires at the end of the entry's hour: an entry 25 minutes old gets an alarm
                    // 35 minutes from now, one exactly 60 minutes old fires now, and a timestamp 5
                    // minutes in the future gives 65 minutes.
                    restorePlayTime.add(Calendar.MINUTE, (60 - timeDiff).toInt())
                    val millis = restorePlayTime.timeInMillis

                    val className = "kr.co.callalin.npaccount.push.NPUserActivityReceiver"
                    val alarmClass = Class.forName(className)
                    Intent(context, alarmClass).let { intent ->
                        intent.putExtra("pushId", pushInfo.key)
                        // The key must parse as an Int because it is the request code; a
                        // non-numeric key throws and the catch skips that entry. Using the same
                        // code lets the two-argument notifyNotification rebuild a matching
                        // PendingIntent and cancel it.
                        val pendingIntent = PendingIntent.getBroadcast(
                            context, pushInfo.key.toInt(), intent,
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT.or(PendingIntent.FLAG_IMMUTABLE)
                            else PendingIntent.FLAG_UPDATE_CURRENT
                        )

                        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).let { alarmManager ->
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                // Exact alarms need special access on S and above; without it the
                                // inexact set is used, which the system may defer.
                                if (alarmManager.canScheduleExactAlarms()) {
                                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, pendingIntent)
                                } else {
                                    alarmManager.set(AlarmManager.RTC_WAKEUP, millis, pendingIntent)
                                }
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // setExactAndAllowWhileIdle keeps the alarm firing during Doze,
                                // which exists from M on.
                                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, pendingIntent)
                            } else {
                                alarmManager.setExact(AlarmManager.RTC_WAKEUP, millis, pendingIntent)
                            }
                        }
                    }
                } else {
                    preference.removePushInfo(pushInfo.key)
                }
            } catch (e: Exception) {
                // A failure on one entry is printed and the loop goes on with the next.
                e.printStackTrace()
            }
        }
    }

    /**
     * Releases every stored push at once, tagged with the transition summary, then cancels its
     * pending alarm so it cannot fire again later.
     */
    private fun notifyNotification(context: Context, actionInfo: String) {
        NUIUserActivitySharedPreference(context).pushInfoList.keys.forEach {
            // Notify the stored message immediately instead of waiting for its alarm
            notifyNotification(context, it, actionInfo, false)

            val className = "kr.co.callalin.npaccount.push.NPUserActivityReceiver"
            val alarmClass = Class.forName(className)

            Intent(context, alarmClass).let { intent ->
                intent.putExtra("pushId", it)
                // Matches the alarm set in notificationRestore because PendingIntent matching uses
                // the component and request code and ignores extras.
                val pendingIntent = PendingIntent.getBroadcast(
                    context, it.toInt(), intent,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT.or(PendingIntent.FLAG_IMMUTABLE)
                    else PendingIntent.FLAG_UPDATE_CURRENT
                )

                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

                try {
                    // Cancel the existing alarm schedule
                    alarmManager.cancel(pendingIntent)
                    pendingIntent.cancel()
                } catch (e: Exception) {
                    ToyLog.d(
                        Push.PUSH,
                        "AlarmManager.cancel() or PendingIntent.cancel() error message : ${e.message}"
                    )
                }
            }
        }
    }

    private fun notifyNotification(
        context: Context, pushId: String, actionInfo: String, isPushTimeout: Boolean
    ) {
        val preference = NUIUserActivitySharedPreference(context)
        // An id that is no longer stored, such as one already shown by an activity change before
        // its alarm fired, does nothing.
        preference.pushInfoList[pushId]?.let { pushInfo ->
            pushInfo.activityDetectionLogInfo.apply {
                // Display time and outcome are written into the log info before it is passed to
                // the notifier.
                this.notificationTime =
                    NXPDateUtil.changeHour(null, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", 0)
                this.afterActionInfo = actionInfo
                this.isPushTimeout = isPushTimeout
            }
            Bundle().let { bundle ->
                pushInfo.bundleMap.forEach { bundle.putString(it.key, it.value.toString()) }
                NUIBaseFcmMessagingServiceImpl().notifyNotification(
                    context, pushInfo.message, bundle, pushInfo.activityDetectionLogInfo, true
                )
            }
            // Removed after display so the alarm path and the activity path do not both show it.
            preference.removePushInfo(pushId)
        }
    }

    private fun getActivityInfo(events: List<ActivityTransitionEvent>): String {
        // For events STILL enter and WALKING exit this gives "[STILL_ENTER,WALKING_EXIT]", the
        // string onReceive compares and stores.
        return events.joinToString(",", "[", "]") {
            "${getActivityType(it.activityType)}_${getTransitionType(it.transitionType)}"
        }
    }

    private fun getActivityType(type: Int): String {
        // Codes not listed map to an empty string, giving parts such as "_ENTER".
        return when (type) {
            DetectedActivity.IN_VEHICLE -> "IN_VEHICLE"
            DetectedActivity.ON_BICYCLE -> "ON_BICYCLE"
            DetectedActivity.ON_FOOT -> "ON_FOOT"
            DetectedActivity.RUNNING -> "RUNNING"
            DetectedActivity.STILL -> "STILL"
            DetectedActivity.TILTING -> "TILTING"
            DetectedActivity.UNKNOWN -> "UNKNOWN"
            DetectedActivity.WALKING -> "WALKING"
            else -> ""
        }
    }

    private fun getTransitionType(type: Int): String {
        return when (type) {
            ActivityTransition.ACTIVITY_TRANSITION_ENTER -> "ENTER"
            ActivityTransition.ACTIVITY_TRANSITION_EXIT -> "EXIT"
            else -> ""
        }
    }
}
