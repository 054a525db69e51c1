package io.lorralor.android.apptest

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.os.Handler
import android.os.Looper
import io.lorralor.android.apptest.manager.NexonGSRTCManager
import io.lorralor.sdk.common.R
import io.lorralor.sharedmodule.model.KmmJob
import java.io.File

/** What the server's jobs show over the app: the stamp drawn on a screenshot, the capture dialog, the record screen. */
class GSStampManager {

    /** The screenshot with the stamp drawn over its centre, at most half its width; the stamp alone without one. */
    fun drawStamp(screenShot: Bitmap?, image: Bitmap): Bitmap {
        val stamped = screenShot?.copy(Bitmap.Config.ARGB_8888, true) ?: return image
        val scale = minOf(1f, stamped.width / 2f / image.width)
        val left = (stamped.width - image.width * scale) / 2
        val top = (stamped.height - image.height * scale) / 2
        Canvas(stamped).drawBitmap(image, null, RectF(left, top, left + image.width * scale, top + image.height * scale), null)
        return stamped
    }

    /** Asks on the top activity for a screenshot; OK closes the dialog and captures. */
    fun showScreenCaptureDialog(onCapture: () -> Unit) {
        val activity = MTKApplicationTracker.getTopActivity() ?: return
        AlertDialog.Builder(activity)
            .setMessage(R.string.mtk_screen_capture_message)
            .setPositiveButton(R.string.common_text_ok) { dialog, _ ->
                dialog.dismiss()
                onCapture()
            }
            .setNegativeButton(R.string.common_text_cancel, null)
            .show()
    }

    /** The record screen: Record records the screen to a file, Stop ends it and hands on the file's path. */
    fun showRecordScreen(job: KmmJob, onRecordingFinished: (String) -> Unit) {
        val activity = MTKApplicationTracker.getTopActivity() ?: return
        val file = File(activity.cacheDir, "recording-${job.objectId}.mp4")
        var stop: (() -> Unit)? = null
        val dialog = AlertDialog.Builder(activity)
            .setMessage(R.string.mtk_record_screen_message)
            .setPositiveButton(R.string.mtk_record_screen_record, null)
            .setNegativeButton(R.string.common_text_cancel) { _, _ -> stop?.invoke() }
            .create()
        dialog.setOnShowListener {
            val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            button.setOnClickListener {
                val stopRecording = stop
                if (stopRecording != null) {
                    stopRecording()
                    dialog.dismiss()
                    onRecordingFinished(file.path)
                } else NexonGSRTCManager.withScreenProjection(activity) {
                    stop = recordScreen(activity, it, file)
                    button.setText(R.string.mtk_record_screen_stop)
                }
            }
        }
        dialog.show()
    }

    /** Records the projected screen into the file until the returned function stops it. */
    private fun recordScreen(activity: Activity, projection: MediaProjection, file: File): () -> Unit {
        val metrics = activity.resources.displayMetrics
        val recorder = MediaRecorder(activity).apply {
            setVideoSource(MediaRecorder.VideoSource.SURFACE)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            setVideoSize(metrics.widthPixels, metrics.heightPixels)
            setOutputFile(file.path)
            prepare()
        }
        var display: VirtualDisplay? = null
        val stop: () -> Unit = {
            display?.let {
                display = null
                recorder.stop()
                recorder.release()
                it.release()
            }
        }
        // The projection's end (the user's or the system's) ends the recording too.
        projection.registerCallback(object : MediaProjection.Callback() {
            override fun onStop() {
                stop()
            }
        }, Handler(Looper.getMainLooper()))
        display = projection.createVirtualDisplay("record", metrics.widthPixels, metrics.heightPixels,
            metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.surface, null, null)
        recorder.start()
        return stop
    }
}
