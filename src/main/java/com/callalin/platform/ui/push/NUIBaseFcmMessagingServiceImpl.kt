/*
 * onMessageReceived first stores the service as the SDK's context. It then shows the push at once,
 * or, when NUIUserActivityDetection reports push delay, saves it with a UTC receive time through
 * NUIUserActivitySharedPreference. In that case it also sets a wake-up alarm an hour later that
 * broadcasts the pushId to a receiver class loaded by name. notifyNotification builds the
 * notification from the data bundle, and onNewToken stores the new token and then registers it.
 */
package com.callalin.platform.ui.push

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.callalin.core.android.NXPApplicationManager
import com.callalin.core_ktx.core.utils.NXPDateUtil
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson

/**
 * Incoming pushes: each is shown as a notification on the default channel, or, with push delay on, kept back
 * until the user's activity changes or an hour passes (its alarm).
 */
open class NUIBaseFcmMessagingServiceImpl : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        // Set first, so code that reads the context through NXPApplicationManager works when this
        // service is the first part of the SDK to run.
        NXPApplicationManager.getInstance().setApplicationContext(this)
        val data = message.data
        // Without a pushId in the data, the id falls back to the hash of the message id, written
        // as text.
        val pushId = data["pushId"] ?: (message.messageId ?: "").hashCode().toString()
        val text = data["message"] ?: ""
        if (!NUIUserActivityDetection().isPushDelay(this)) {
            notifyNotification(this, text, Bundle().apply { data.forEach { putString(it.key, it.value) } }, null, false)
            return
        }
        // A null date with 0 hours gives the current time as UTC text in this format.
        val now = NXPDateUtil.changeHour(null, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", 0)
        NUIUserActivitySharedPreference(this).addPushInfo(pushId, NUIPushInfo(text, data, NUIPushInfo.ActivityDetectionLogInfo(now)))
        // The pushId is also the PendingIntent's request code, so each push id gets its own alarm
        // intent, and a later push with the same id updates that intent's extras through
        // FLAG_UPDATE_CURRENT.
        val timeout = PendingIntent.getBroadcast(
            this, pushId.toInt(),
            Intent(this, Class.forName("kr.co.callalin.npaccount.push.NPUserActivityReceiver")).putExtra("pushId", pushId),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        (getSystemService(Context.ALARM_SERVICE) as AlarmManager)
            .set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3_600_000L, timeout)
    }

    override fun onNewToken(token: String) {
        NUIFcmUtil().storeRegistrationToken(this, token)
        NUIPush.getInstance().registerToken()
    }

    /** Shows the push on the default channel; a kept-back push carries its delivery log in the extras. */
    fun notifyNotification(
        context: Context,
        message: String,
        bundle: Bundle,
        logInfo: NUIPushInfo.ActivityDetectionLogInfo?,
        isDelayedPush: Boolean,
    ) {
        val channelId = NUIFcmUtil.getDefaultChannelId()
        NUIFcmUtil.createNotificationChannel(context, channelId, "General", null)
        if (isDelayedPush && logInfo != null) bundle.putString("activityDetectionLogInfo", Gson().toJson(logInfo))
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        // Falls back to a platform icon when the app has none, and to the app's label when the
        // data has no title.
        val notification = Notification.Builder(context, channelId)
            .setSmallIcon(context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.ic_dialog_info)
            .setContentTitle(bundle.getString("title") ?: context.applicationInfo.loadLabel(context.packageManager))
            .setContentText(message)
            .setExtras(bundle)
            .setAutoCancel(true)
            .apply { if (launch != null) setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE)) }
            .build()
        // A numeric pushId is used as the notification id, so a repeat push with that id replaces
        // the one shown; otherwise the id is the message text's hash.
        val id = bundle.getString("pushId")?.toIntOrNull() ?: message.hashCode()
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(id, notification)
    }
}
