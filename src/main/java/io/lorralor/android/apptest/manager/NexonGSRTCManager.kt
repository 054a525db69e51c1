package io.lorralor.android.apptest.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Handler
import android.os.Looper
import io.lorralor.android.apptest.MTKApplicationTracker
import io.lorralor.android.apptest.utility.Global
import io.lorralor.sdk.mtk_client_rtc.MTKRTCScreenStream
import io.lorralor.sdk.mtk_client_rtc.Util.MTKRTCDebugLogger
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmRemoteAppTestDataManager

/**
 * The screen's projection (the user's grant to capture the screen, asked for once and kept), and the live stream of
 * the screen into the test's media room while streaming is on and allowed.
 */
object NexonGSRTCManager {
    private var projection: MediaProjection? = null
    private val waitingForProjection = mutableListOf<(MediaProjection) -> Unit>()
    private var stream: MTKRTCScreenStream? = null

    /** Runs the block with the screen's projection, asking the user for it first when there is none. */
    fun withScreenProjection(activity: Activity, block: (MediaProjection) -> Unit) {
        projection?.let { return block(it) }
        waitingForProjection.add(block)
        if (waitingForProjection.size == 1) {
            val manager = activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            activity.startActivityForResult(manager.createScreenCaptureIntent(), Global.REQUEST_SCREEN_SHARING)
        }
    }

    /** The user's answer to the projection request: granted, the waiting blocks run; refused, they are dropped. */
    fun mediaProjectPermissionHandling(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != Global.REQUEST_SCREEN_SHARING) return
        val manager = MTKApplicationTracker.app?.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as? MediaProjectionManager
        projection = if (resultCode == Activity.RESULT_OK && data != null) manager?.getMediaProjection(resultCode, data) else null
        // A stopped projection is forgotten (the next use asks again), and the stream on it ends.
        projection?.registerCallback(object : MediaProjection.Callback() {
            override fun onStop() {
                projection = null
                stopRTCStreaming("screen projection stopped")
            }
        }, Handler(Looper.getMainLooper()))
        val waiting = waitingForProjection.toList()
        waitingForProjection.clear()
        projection?.let { granted -> waiting.forEach { it(granted) } }
    }

    /** Starts streaming the screen into the room a streaming job gave, when streaming is on and allowed. */
    fun handleStreamingJob() {
        val room = KmmRemoteAppTestDataManager.janusRoomInfo ?: return
        if (stream != null || !KmmIdentityManager.nexon_streaming_enabled || KmmRemoteAppTestDataManager.loginData?.isScreenStreamAllowed != true) return
        val activity = MTKApplicationTracker.getTopActivity() ?: return
        withScreenProjection(activity) {
            if (stream == null) {
                stream = MTKRTCScreenStream(room.serverUrl, room.roomId, room.pin).apply { publish(it) }
                MTKRTCDebugLogger.log("streaming to room ${room.roomId}")
            }
        }
    }

    fun stopRTCStreaming(reason: String) {
        stream?.let {
            it.close()
            MTKRTCDebugLogger.log("streaming stopped: $reason")
        }
        stream = null
    }
}
