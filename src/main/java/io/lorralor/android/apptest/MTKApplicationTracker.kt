/*
 * Tracks the app's activities and usage sessions in one process-wide singleton. init stores the
 * callback and application, observes the whole process through AppLifeCycleListener, and registers
 * activity callbacks that keep activityStack ordered with the most recently resumed activity last.
 * Moving to the background stamps goingBackgroundTime in seconds, and the next resume uses it to
 * decide whether a new sessionId is needed and to restart sessionStartTime. updateSessionLog and
 * removeSessionLog write or clear that session state through SharedPreferenceManager.
 * getTopActivity feeds the survey check, the background check and the SurfaceView lookup.
 */
package io.lorralor.android.apptest

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import io.lorralor.android.apptest.utility.Log
import io.lorralor.android.apptest.utility.SharedPreferenceManager
import io.lorralor.sdk.sectionsurvey.ui.MTKSectionSurveyActivity
import io.lorralor.sharedmodule.utils.KmmCommonUtil
import java.util.Date

object MTKApplicationTracker {

    /**
     * Minutes of background time after which a resume starts a new session; it is converted to
     * seconds where it is compared.
     */
    const val newSessionMins = 10

    /**
     * Index 0 is the first tracked activity and the last element is the top one returned by
     * getTopActivity.
     */
    val activityStack: MutableList<Activity> = mutableListOf()
    var app : Application? = null

    var callbacks : Application.ActivityLifecycleCallbacks? = null
    var mainCallback : ActivityReadyCallback? = null

    /**
     * Set from the first activity created or resumed, and never reset here.
     */
    var originalClassName : String? = null

    /**
     * Epoch seconds of the last move to background; null while in the foreground and cleared once
     * a resume has used it.
     */
    var goingBackgroundTime : Long? = null
    var sessionStartTime : Long = 0
    var sessionId : String? = null
    /**
     * Starts true so the first session log reports a new session; after that it changes only on a
     * resume that follows a background period.
     */
    var isNewSession : Boolean = true
    var screenCaptureCount = 0


    fun init(app: Application?, callback: ActivityReadyCallback, useHoverService: Boolean) {
        mainCallback = callback
        this.app = app
        // Process-level ON_START and ON_STOP arrive once for the whole app, not per activity,
        // which is what AppLifeCycleListener turns into foreground and background callbacks.
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifeCycleListener())

        Log.d( ":::Initiating MTK Application Tracker...")
        val activityCallbacks = object : Application.ActivityLifecycleCallbacks{
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                Log.d("onActivityCreated() : ${activity.javaClass.simpleName}")
               if (originalClassName == null) originalClassName = activity.javaClass.name
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
               if (originalClassName == null) originalClassName = activity.javaClass.name
                Log.d("onActivityResumed() : ${activity.javaClass.simpleName}")
                goingBackgroundTime?.let {
                    // Times are in seconds, and the window is newSessionMins * 60 = 600 s. For
                    // example, backgrounding at 1000 and resuming at 1500 continues the session;
                    // resuming after 1600 starts a new one.
                    isNewSession = Date().time / 1000 > it + (newSessionMins * 60)
                    // A resume within the window keeps the existing sessionId, while
                    // sessionStartTime below restarts in both cases.
                    if (isNewSession) sessionId = KmmCommonUtil.generateRandomString(12)
                    sessionStartTime = Date().time / 1000
                    goingBackgroundTime = null
                }
                // A re-resumed activity moves to the top.
                activityStack.remove(activity)
                activityStack.add(activity)
                setNewSurfaceView()
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                Log.d("onActivityDestroyed() : ${activity.javaClass.simpleName}")

                // Once the sole tracked activity is destroyed for good (not recreated for a
                // configuration change), the callbacks unregister themselves, and later activities
                // are never tracked again.
                if (activityStack.size == 1 && activityStack[0] == activity && !activity.isChangingConfigurations) {
                    // Last tracked activity is gone: stop tracking
                    activityStack.clear()
                    app?.unregisterActivityLifecycleCallbacks(callbacks)
                } else activityStack.remove(activity)

                setNewSurfaceView()
            }
            // Passes setSurfaceViewForScreenshot the SurfaceView under the top activity's decor
            // view, or null when there is no top activity, window or SurfaceView.
            private fun setNewSurfaceView() {
                getTopActivity()?.window?.decorView?.let { viewGroup ->
                    findSurfaceView(viewGroup)?.let {
                        setSurfaceViewForScreenshot(it)
                    } ?: setSurfaceViewForScreenshot(null)
                } ?: setSurfaceViewForScreenshot(null)
            }
        }
        callbacks = activityCallbacks

        app?.registerActivityLifecycleCallbacks(activityCallbacks)
    }



    class AppLifeCycleListener : LifecycleEventObserver {
        companion object {
            /**
             * Starts true so the first ON_START counts as coming to the foreground; the flag drops
             * repeated events and is also overwritten by checkIfAppInBackground.
             */
            var isBackground = true
        }
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            when(event) {
                Lifecycle.Event.ON_START -> {
                    if(isBackground) {
                        isBackground = false
                        mainCallback?.onAppForeground()

                    }
                }
                Lifecycle.Event.ON_STOP -> {
                    if(!isBackground) {
                        isBackground = true
                        // Recorded before the callback so the next onActivityResumed can measure
                        // how long the app was away.
                        goingBackgroundTime = Date().time / 1000
                        mainCallback?.onAppBackground()
                    }
                }
                else -> {

                }
            }
        }
    }

    fun getTopActivity() : Activity? {
        return if (activityStack.size > 0) activityStack[activityStack.size-1] else null
    }


    fun getFirstActivity() : Activity? {
        return if (activityStack.size > 0) activityStack[0] else null
    }

    fun shutDownApp() {
        for (i in 0 until activityStack.size) {
            activityStack[i].finish()
        }
    }

    fun removeSessionLog() {
        sessionStartTime = 0
        sessionId = null
        SharedPreferenceManager.putSessionLog(null)
    }

    fun updateSessionLog() {
        val map = mutableMapOf<String, Any>()
        val time = Date().time / 1000
        val log = mutableListOf<String>()
        // Keeps the logged start from exceeding the end; for example a start of 2000 with a
        // current time of 1900 logs 1900 for both.
        if(sessionStartTime > time) {
            sessionStartTime = time
        }
        log.add(sessionStartTime.toString())
        log.add(time.toString())
        map["log"] = log
        map["isNew"] = isNewSession.toString()
        // Creates an id when none exists, for example after removeSessionLog, so every stored map
        // carries a sid.
        sessionId ?: run { sessionId = KmmCommonUtil.generateRandomString(12) }
        sessionId?.let { map["sid"] = it }
        SharedPreferenceManager.putSessionLog(map)
    }



    fun resetScreenCaptureCount() {
        screenCaptureCount = 0
    }

    fun canShowInAppSurvey() : Boolean {
        // no in-app survey while a section survey screen is on top
        return !onMTKActivities()
    }

    fun onMTKActivities() : Boolean {
        return getTopActivity() is MTKSectionSurveyActivity
    }

    fun checkIfAppInBackground() {
        // The safe cast yields null when there is no top activity, and in that case isBackground
        // is left unchanged.
        val manager = getTopActivity()?.getSystemService(Activity.ACTIVITY_SERVICE) as? ActivityManager
        if (manager != null) {
            // The app counts as foreground if any running process reports foreground importance; a
            // null process list is treated as empty, which marks the app as background.
            AppLifeCycleListener.isBackground = !(manager.runningAppProcesses ?: listOf()).any {
                it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            }
        }
    }

    internal fun findSurfaceView(view: View) : SurfaceView? {
        // Below API 24 this always returns null, so setNewSurfaceView then passes null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return null

        // Depth-first search in child order, returning the first SurfaceView it meets.
        if (view is SurfaceView) {
            return view
        } else if (view is ViewGroup) {
            for(i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                findSurfaceView(child)?.let {
                    return it
                }
            }
        }
        return null
    }

    /**
     * Supplied to init and called from AppLifeCycleListener only when the process-level state
     * actually changes.
     */
    interface ActivityReadyCallback {
        fun onAppBackground()
        fun onAppForeground()
    }

}
