package io.lorralor.android.apptest

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import io.lorralor.sdk.common.util.Util
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** What an app-test SDK facade shares: the app's tracking, work on the main thread, one main timer, screenshots. */
abstract class BaseAppTestManager : MTKApplicationTracker.ActivityReadyCallback {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var mainJob: Job? = null

    /** Starts tracking the app's activities, foreground and background. */
    fun commonInit(context: Context, useHoverService: Boolean) {
        MTKApplicationTracker.init(context.applicationContext as Application, this, useHoverService)
    }

    fun runSuspendFun(block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)

    /** Runs the main timer; a timer already running is cancelled first. */
    fun runJob(block: suspend CoroutineScope.() -> Unit) {
        mainJob?.cancel()
        mainJob = runSuspendFun(block)
    }

    fun cancelJob() {
        mainJob?.cancel()
        mainJob = null
    }

    /** Runs the block on the main thread once there is a top activity to show things on. */
    suspend fun onActivityReady(block: () -> Unit) {
        while (MTKApplicationTracker.getTopActivity() == null) delay(100)
        block()
    }

    /** A screenshot of the top activity, counted as a screen capture. */
    fun takeScreenShot(): Bitmap? =
        Util.takeScreenShotToBitmap(MTKApplicationTracker.getTopActivity())?.also { MTKApplicationTracker.screenCaptureCount++ }
}
