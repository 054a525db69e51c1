/*
 * Connects the host app's login and lifecycle events to the shared test SDK. toyInitialize stores
 * the caller's identity and feature flags in KmmIdentityManager, registers this object as the
 * action handler for survey, screen-capture and recording jobs, then logs in through
 * KmmTOYManager. Each foreground event uploads any pending session log and starts a five-second
 * loop; while the app is in front and authenticated, the loop updates the session log, runs
 * continuous screenshots, drives streaming and opens in-app surveys. Background events and reset
 * stop capture and streaming, and reset also clears stored screenshots and logs out. hasAuth gates
 * the log uploads and the loop's work, so identity must be set before either does anything.
 */
package io.lorralor.android.apptest

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import io.lorralor.android.apptest.manager.NexonGSRTCManager
import io.lorralor.android.apptest.utility.SharedPreferenceManager
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.mtk_client_rtc.Util.MTKRTCDebugLogger
import io.lorralor.sdk.sectionsurvey.ui.MTKSectionSurveyActivity
import io.lorralor.sharedmodule.enum_.KmmEnvironmentType
import io.lorralor.sharedmodule.enum_.KmmOSType
import io.lorralor.sharedmodule.enum_.KmmPlatformType
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.manager.KmmActionHandler
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmRemoteAppTestDataManager
import io.lorralor.sharedmodule.manager.KmmRemoteAppTestNetwork
import io.lorralor.sharedmodule.manager.KmmTOYManager
import io.lorralor.sharedmodule.model.KmmJob
import io.lorralor.sharedmodule.screenShotStore.ScreenShotStore
import java.util.Date
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Single shared instance. Its mutable fields are read inside coroutines started by runJob and
 * runSuspendFun, and also from the host app's calls.
 */
object NexonGSMTKManager : BaseAppTestManager(), KmmActionHandler
{
    const val TAG = "NexonGSMTKManager"
    
    // When true, addScreenShot tries the surface view first and keeps bitmaps even when they are
    // empty. It is set through setUseSurfaceViewScreenshot.
    private var useSurfaceViewScreenshot = false
    
    // Logs to Logcat until setupDebugMessageBlock replaces it with the host's callback.
    private var printExtraLog: ((String) -> Unit) = {
        Log.d(TAG, it)
    }
    
    fun initContext(context: Context)
    {
        commonInit(context, false)
    }
    
    fun reset()
    {
        // Drops stored screenshots, stops the capture coroutine and RTC streaming, then logs out.
        ScreenShotStore.clear()
        continuousScreenCaptureJob?.cancel()
        NexonGSRTCManager.stopRTCStreaming("logout")
        KmmTOYManager.logout()
    }
    
    fun toyInitialize(
        serviceId: String?,
        guid: String?,
        npToken: String?,
        sdkURL: String,
        enableStreaming: Boolean,
        enableInAppSurvey: Boolean,
        enableContinuousScreenCapture: Boolean,
        onCompleteLogin: ((Boolean, String) -> Unit)? = null,
        serverEnvironment: String)
    {
        // Returns before any identity is stored or login attempted, telling the caller the login failed.
        if (MTKApplicationTracker.app == null) { onCompleteLogin?.invoke(false, ""); return }
        
        // Registered before login, so jobs that arrive after login reach onSurvey, onScreenCapture
        // and onRecording here.
        KmmTOYManager.setActionHandler(this)
        
        // A null guid or service id is stored as an empty string, and a null token is stored as
        // null. Either an empty guid or a null token makes hasAuth return false.
        KmmIdentityManager.setNexon_guid(guid ?: "")
        KmmIdentityManager.setNexon_np_token(npToken)
        KmmIdentityManager.setNexon_service_id(serviceId ?: "")
        KmmIdentityManager.setPlatform(KmmPlatformType.NEXON)
        KmmIdentityManager.setNexon_os_type(KmmOSType.ANDROID)
        KmmIdentityManager.setSystemType(KmmSystemType.TOY_SDK)
        KmmIdentityManager.setNexon_streaming_enabled(enableStreaming)
        KmmIdentityManager.setNexon_in_app_survey_enabled(enableInAppSurvey)
        KmmIdentityManager.setNexon_continuous_screen_capture_enabled(enableContinuousScreenCapture)
        // KmmEnvironmentType.fromString decides what an unrecognised environment string becomes.
        KmmIdentityManager.setEnvironment( KmmEnvironmentType.fromString( serverEnvironment ) )
        KmmIdentityManager.setServerUrlStr(sdkURL)
        
        printExtraLog("lorralor: trying login with user : $guid")
        
        // The result object reaches the caller as a string, or as an empty string when it is null.
        KmmTOYManager.login { isSuccess, result ->
            printExtraLog("lorralor: login result : $isSuccess")
            onCompleteLogin?.invoke(isSuccess, result?.toString() ?: "")
        }
    }
    
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)
    {
        NexonGSRTCManager.mediaProjectPermissionHandling(requestCode, resultCode, data)
    }
    
    fun handleNXLog(type: String?, data: String?)
    {
        // A null type becomes an empty string and null data becomes an empty JSON object, so
        // KmmTOYManager always receives non-null text.
        KmmTOYManager.handleNXLog(type ?: "", data ?: "{}")
    }
    
    fun setupDebugMessageBlock(cb: ((String) -> Unit)?)
    {
        // A null callback leaves all three loggers as they were, so this method cannot switch
        // debug output off.
        if( cb != null ) {
            KmmIdentityManager.setDebugLoggerCallback { cb(it) }
            printExtraLog = { cb(it) }
            MTKRTCDebugLogger.setRTCDebugLogger(cb)
        }
    }
    
    fun setUseSurfaceViewScreenshot(useSurfaceView: Boolean) {
        this.useSurfaceViewScreenshot = useSurfaceView
    }
    
    fun onRequestPermissionResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray)
    {
    }
    
    private var continuousScreenCaptureJob: Job? = null
    
    override fun onAppBackground()
    {
        // The stored log is removed only when callLog returns without throwing. A failed upload
        // therefore keeps the log for the next foreground or background event.
        if (hasAuth())
        {
            SharedPreferenceManager.getSessionLog()?.let {
                runSuspendFun {
                    runCatching {
                        KmmRemoteAppTestNetwork.callLog(it)
                        MTKApplicationTracker.removeSessionLog()
                    }
                }
            }

        }
        
        // Capture and streaming stop whether or not the user is authenticated.
        continuousScreenCaptureJob?.cancel()
        NexonGSRTCManager.stopRTCStreaming("app background")
    }
    
    override fun onAppForeground()
    {
        // Uses the same pending-log upload as onAppBackground.
        if (hasAuth())
        {
            SharedPreferenceManager.getSessionLog()?.let {
                runSuspendFun {
                    runCatching {
                        KmmRemoteAppTestNetwork.callLog(it)
                        MTKApplicationTracker.removeSessionLog()
                    }
                }
            }

        }
        
        // Stored in whole seconds since the epoch, the same unit startTimer uses when it compares
        // goingBackgroundTime.
        MTKApplicationTracker.sessionStartTime = Date().time / 1000
        // Called on every foreground event.
        startTimer()
    }
    
    private fun startTimer()
    {
        // The loop ticks every five seconds until its coroutine is no longer active.
        runJob {
            while (isActive)
            {
                // 백그라운드에 있는 상태가 10분이 넘어가면 메인 Timer를 종료 한다.
                if (MTKApplicationTracker.AppLifeCycleListener.isBackground)
                {
                    MTKApplicationTracker.goingBackgroundTime?.let {
                        // Example: if goingBackgroundTime is 1000, cancelJob is called on the
                        // first tick where the current second is past 1600.
                        if (Date().time / 1000 > it + 10 * 60)
                        {
                            Log.w(TAG, "Main timer is going to dismissed!")
                            cancelJob()
                        }
                    }
                }
                else if (hasAuth())
                {
                    MTKApplicationTracker.updateSessionLog()
                    takeContinuousScreenCaptureIfNeeded()
                    NexonGSRTCManager.handleStreamingJob()
                    showInAppSurveyIfNeeded()
                }
                // Runs on every tick, in the background or not, so the background state read above
                // is refreshed for the next tick.
                MTKApplicationTracker.checkIfAppInBackground()
                
                delay(5000)
            }
        }
    }
    
    private fun hasAuth(): Boolean
    {
        // Requires both a non-empty guid and a non-null, non-empty token. The service id is not
        // checked.
        return (KmmIdentityManager.getNexon_guid().isNotEmpty() && !KmmIdentityManager.getNexon_np_token().isNullOrEmpty())
    }
    
    private fun takeContinuousScreenCaptureIfNeeded()
    {
        // Checked on each tick, so turning the flag off cancels the capture coroutine on the next
        // tick.
        if (KmmIdentityManager.isToyEnabledContinuousScreenCapture())
        {
            // A new capture loop starts only when none exists or the last one was cancelled, so
            // repeated ticks do not stack loops. After reset or a background event, the next
            // foreground tick restarts it.
            if (continuousScreenCaptureJob == null || continuousScreenCaptureJob!!.isCancelled)
            {
                continuousScreenCaptureJob = runSuspendFun {
                    printExtraLog("lorralor: screen capture initiated")
                    while (isActive)
                    {
                        // The delay comes before each shot, so the first screenshot arrives about
                        // one second after start and one follows each second after that.
                        delay(1000)
                        addScreenShot()
                    }
                }
            }
        }
        else
        {
            continuousScreenCaptureJob?.cancel()
        }
    }
    
    private fun showInAppSurveyIfNeeded()
    {
        // Returns quietly when there is no top activity, surveys are disabled, showing is not
        // allowed, or no pack is waiting.
        val activity = MTKApplicationTracker.getTopActivity() ?: return
        if (!KmmIdentityManager.isToyEnabledInAppSurvey() || !MTKApplicationTracker.canShowInAppSurvey()) return
        val pack = KmmRemoteAppTestDataManager.getCurrentSurveyPackToShow() ?: return
        // The pack is taken off the queue before the activity starts, so a later tick does not
        // take the same pack again.
        KmmRemoteAppTestDataManager.removeInAppSurveyPackFromQueue(pack)
        activity.startActivity(Intent(activity, MTKSectionSurveyActivity::class.java)
            .putExtra("packType", "inapp")
            .putExtra("EXTRA_SURVEYPACK_ID", pack.objectId)
            .putExtra("EXTRA_PARTICIPANT_ID", KmmRemoteAppTestDataManager.loginData?.participantId))
    }
    
    private fun addScreenShot()
    {
        // Surface view mode captures nothing below Android N (API 24).
        if (useSurfaceViewScreenshot && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return
        }
        // Falls back to the top activity's decor view when surface view mode is off or yields no
        // view. Without either view, no screenshot is taken.
        val view = (if (useSurfaceViewScreenshot) getSurfaceViewForScreenshot() else null) ?: MTKApplicationTracker.getTopActivity()?.window?.decorView ?: return
        try {
            Util.takeScreenShot(view) { bitmap ->
                bitmap?.let { if (useSurfaceViewScreenshot || bitmap.isNotEmpty()) ScreenShotStore.addScreenShot(it) }
            }
        } catch (e: Throwable) {}
    }
    
    override fun onSurvey(job: KmmJob)
    {
        runSuspendFun {
            // When in-app surveys are disabled, the job is marked REJECTED and nothing is shown.
            if (!KmmIdentityManager.isToyEnabledInAppSurvey())
            {
                KmmTOYManager.edit(RemoteAppTestJobStatusType.REJECTED, job, {}) { _, _ -> }
                return@runSuspendFun
            }
            
            // Once an activity is ready, the honorableMention background image is loaded and
            // stamped onto a fresh screenshot, then sent as PNG. A successful upload marks the job
            // COMPLETED and disconnects. A failed upload also marks it COMPLETED but keeps the
            // connection.
            onActivityReady {
                job.callback?.models?.honorableMention?.let {
                    URLImageView(MTKApplicationTracker.getTopActivity(), it.options?.bg_img_url ?: "").apply {
                        image { result, error ->
                            image?.let {
                                val screenShot = takeScreenShot()
                                val bitmap = GSStampManager().drawStamp(screenShot, image!!)
                                
                                KmmLogger.instance().sendData(bitmap, DataType.IMAGE, job, "image/png", {
                                    KmmTOYManager.edit(RemoteAppTestJobStatusType.COMPLETED, job, {
                                        KmmTOYManager.disconnect()
                                    }) { result, error ->
                                        printExtraLog("edit success")
                                    }
                                }) { _, _ ->
                                    KmmTOYManager.edit(RemoteAppTestJobStatusType.COMPLETED, job, {}) { _, _ ->
                                        printExtraLog("edit success")
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    override fun onScreenCapture(job: KmmJob)
    {
        runSuspendFun {
            
            onActivityReady {
                // The screenshot is taken inside the dialog's callback. If takeScreenShot returns
                // null, nothing is sent and the job is left unedited.
                GSStampManager().showScreenCaptureDialog {
                    takeScreenShot()?.let {
                        
                        KmmLogger.instance().sendData(it, DataType.IMAGE, job, "image/png", {
                            // On success the job is marked COMPLETED, and the edit's callback then
                            // disconnects and resets the screen capture count.
                            KmmTOYManager.edit(RemoteAppTestJobStatusType.COMPLETED, job, {
                                KmmTOYManager.disconnect()
                                MTKApplicationTracker.resetScreenCaptureCount()
                            }) { _, _ -> }
                        }) { _, _ ->
                            // A failed upload is reported as a job not done.
                            KmmTOYManager.edit(RemoteAppTestJobStatusType.REJECTED, job, {}) { _, _ -> }
                        }
                    }
                }
            }
        }
    }
    
    override fun onRecording(job: KmmJob, onRecordingFinished: (String) -> Unit)
    {
        runSuspendFun {
            // GSStampManager runs the recording flow and decides when onRecordingFinished is
            // called.
            GSStampManager().showRecordScreen(job, onRecordingFinished)
        }
    }
    
    override fun onAlwaysOnRecording(job: KmmJob)
    {
        // Not used
    }
}
