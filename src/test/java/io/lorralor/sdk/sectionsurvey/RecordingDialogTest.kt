/*
 * Exercises the voice and video answer dialogs end to end: a recording is started, its file is
 * written by the test while the dialog waits, and then it is played, refreshed, cancelled or
 * submitted to the loopback server. Each dialog runs through a status of ready, recording,
 * recorded or playing, and its buttons are only honoured in certain statuses. Waits use until,
 * which repeatedly checks a condition through HostProcess because timers and uploads finish off
 * the calling thread. A submit posts a createRecordingObject record plus the media bytes, and the
 * answer callback then receives the new id, the file path, the transcription text and the seconds.
 */
package io.lorralor.sdk.sectionsurvey

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import io.lorralor.sdk.sectionsurvey.ui.MTKBaseSurveyActivity
import io.lorralor.sdk.sectionsurvey.ui.dialog.video.RecordingStatus
import io.lorralor.sdk.sectionsurvey.ui.dialog.video.VideoDialogView
import io.lorralor.sdk.sectionsurvey.ui.dialog.voice.VoiceDialogView
import io.lorralor.sdk.sectionsurvey.ui.dialog.voice.VoiceDialogView.VoiceRecordingStatus
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import standin.HostProcess
import standin.LoopbackServer

/** The voice and video answer dialogs, opened for a question; the device's microphone writes the recording. */
@RunWith(RobolectricTestRunner::class)
class RecordingDialogTest {
    /**
     * A plain Activity is enough for the voice dialog and for the video checks that do not reach
     * the camera preview.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Allows a bound of 200 here, twice the bound used in the section survey tests.
     */
    private fun until(condition: () -> Boolean) = HostProcess.until(200, condition)

    private fun VoiceDialogView.click(id: Int) = findViewById<View>(id)!!.performClick()

    /** Records until the maximum time, as the microphone fills the file. */
    private fun VoiceDialogView.recordToTheEnd(): File {
        // The seconds label ends with "s" only once the timer is running, so the file is written
        // after recording has begun.
        click(R.id.iv_record_btn)
        until { findViewById<TextView>(R.id.tv_record_sec)!!.text.endsWith("s") }
        // The name is built from the question id, "q-voice", which is the file the dialog expects
        // to find in cacheDir; 64 bytes are written so the upload size can be checked later.
        val file = File(activity.cacheDir, "voice-q-voice.m4a").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        until { getCurrentRecordingStatus() == VoiceRecordingStatus.recorded && findViewById<View>(R.id.tv_submit)!!.isEnabled }
        return file
    }

    @Test
    fun aVoiceAnswerIsRecordedPlayedAndSubmitted() = LoopbackServer().use { server ->
        var answer: List<Any?>? = null
        // The third argument, 400, is the maximum, and it becomes the ProgressBar maximum that is
        // asserted below.
        val dialog = VoiceDialogView(activity, "q-voice", 400) { id, path, text, sec -> answer = listOf(id, path, text, sec) }
        dialog.show()
        val file = dialog.recordToTheEnd()
        // At the end of the maximum time the label has counted down to "0s", and progress is
        // expected somewhere from 300 to 399 rather than exactly 400.
        assertEquals("0s", dialog.findViewById<TextView>(R.id.tv_record_sec)!!.text.toString())
        assertEquals(400, dialog.findViewById<ProgressBar>(R.id.pb_record)!!.max)
        assertTrue(dialog.findViewById<ProgressBar>(R.id.pb_record)!!.progress in 300..399)

        // Registers a 400 ms duration for the file path, so that the shadow MediaPlayer can
        // prepare it when playback starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(400, 0))
        dialog.click(R.id.iv_start_audio)
        assertEquals(VoiceRecordingStatus.playing, dialog.getCurrentRecordingStatus())
        // Stopping playback returns the status from playing back to recorded.
        dialog.click(R.id.iv_stop_record)
        assertEquals(VoiceRecordingStatus.recorded, dialog.getCurrentRecordingStatus())

        dialog.click(R.id.tv_submit)
        until { answer != null }
        // single() also checks that exactly one recording record was posted.
        val posted = server.data.getAsJsonObject("sectionSurveys").getAsJsonObject("received").getAsJsonArray("createRecordingObject").single().asJsonObject
        assertEquals("voice", posted["mediaType"].asString)
        // The one stored media item must be the 64 bytes written by recordToTheEnd.
        assertEquals(64, server.media.values.single().size)
        assertTrue((answer!![0] as String).startsWith("recording-"))
        // With no speech result the text is "NO TRANSCRIPTION AVAILABLE", and the path is the
        // recorded file.
        assertEquals(listOf(file.path, "NO TRANSCRIPTION AVAILABLE"), answer!!.subList(1, 3))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun refreshDiscardsTheRecordingAndCancelCloses() {
        val dialog = VoiceDialogView(activity, "q-voice", 200) { _, _, _, _ -> }
        dialog.show()
        val file = dialog.recordToTheEnd()
        // Refresh must delete the file, reset the status to ready, disable submit and show the
        // record button again.
        dialog.click(R.id.iv_refresh_btn)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(VoiceRecordingStatus.ready, dialog.getCurrentRecordingStatus())
        assertFalse(file.exists())
        assertFalse(dialog.findViewById<View>(R.id.tv_submit)!!.isEnabled)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.iv_record_btn)!!.visibility)
        dialog.click(R.id.tv_cancel)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)

        // A cancel during the three-second countdown starts no recording.
        val voice = VoiceDialogView(activity, "q-voice", 200) { _, _, _, _ -> }.apply { show() }
        val video = VideoDialogView(activity, "q-video", 200) { _, _, _, _ -> }.apply { show() }
        voice.click(R.id.iv_record_btn)
        video.findViewById<View>(R.id.iv_record_btn)!!.performClick()
        voice.click(R.id.tv_cancel)
        video.findViewById<View>(R.id.tv_cancel)!!.performClick()
        // Sleeps past the three-second countdown and then idles, so any timer still pending after
        // cancel would have fired before the status checks.
        Thread.sleep(3500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(VoiceRecordingStatus.ready, voice.getCurrentRecordingStatus())
        assertEquals(RecordingStatus.ready, video.currentRecordingStatus)
    }

    @Test
    fun aVideoAnswerIsRecordedOnTheChosenCameraAndSubmitted() = LoopbackServer().use { server ->
        var answer: String? = null
        // The video dialog is hosted by MTKBaseSurveyActivity in this test.
        val survey = Robolectric.buildActivity(MTKBaseSurveyActivity::class.java).setup().get()
        val dialog = VideoDialogView(survey, "q-video", 300) { id, _, _, _ -> answer = id }
        dialog.show()
        // Stop sets recorded even though nothing was recorded, and refresh returns the status to
        // ready.
        dialog.findViewById<View>(R.id.iv_stop_record)!!.performClick()
        assertEquals(RecordingStatus.recorded, dialog.currentRecordingStatus)
        dialog.findViewById<View>(R.id.iv_refresh_btn)!!.performClick()
        assertEquals(RecordingStatus.ready, dialog.currentRecordingStatus)

        dialog.findViewById<View>(R.id.ll_rear_cam)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isFrontCam)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.view_rear_bar)!!.visibility)
        // The camera spinner hides once the rear camera is ready, and recording is only started
        // after that.
        until { dialog.findViewById<View>(R.id.pb_camera)!!.visibility == View.GONE }

        dialog.findViewById<View>(R.id.iv_record_btn)!!.performClick()
        until { dialog.findViewById<TextView>(R.id.tv_record_sec)!!.text.endsWith("s") }
        // Writes 128 bytes to the dialog's own videoFilePath while recording, and this is the size
        // later asserted on the upload.
        File(dialog.videoFilePath).writeBytes(ByteArray(128))
        until { dialog.currentRecordingStatus == RecordingStatus.recorded && dialog.findViewById<View>(R.id.tv_submit)!!.isEnabled }
        dialog.findViewById<View>(R.id.iv_start_video)!!.performClick()
        // Playback opens the recorded cache file through a content URI from the app's FileProvider
        // authority rather than through a file path.
        assertEquals("content://com.callalin.kart.wepop.provider/cache/video-q-video.mp4", shadowOf(survey).nextStartedActivity.data.toString())
        dialog.findViewById<View>(R.id.tv_submit)!!.performClick()
        until { answer != null }
        val posted = server.data.getAsJsonObject("sectionSurveys").getAsJsonObject("received").getAsJsonArray("createRecordingObject").single().asJsonObject
        assertEquals("video", posted["mediaType"].asString)
        // The posted record names both the media type and the question that was answered.
        assertEquals("q-video", posted["questionId"].asString)
        assertEquals(128, server.media.values.single().size)
        assertTrue(answer!!.startsWith("recording-"))
    }

    @Test
    fun recordingStartsOnlyWhenReadyAndTheCameraSwitchesOnlyToTheOtherSide() {
        val voice = VoiceDialogView(activity, "q-voice") { _, _, _, _ -> }
        voice.show()
        // Forces the recorded status directly, so a tap on record must be ignored, and the status
        // and record button stay the same.
        voice.setCurrentStatus(VoiceRecordingStatus.recorded)
        voice.click(R.id.iv_record_btn)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(VoiceRecordingStatus.recorded, voice.getCurrentRecordingStatus())
        assertEquals(View.VISIBLE, voice.findViewById<View>(R.id.iv_record_btn)!!.visibility)

        val video = VideoDialogView(activity, "q-video") { _, _, _, _ -> }
        video.show()
        // Tapping the front camera leaves the camera spinner hidden.
        video.findViewById<View>(R.id.ll_front_cam)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, video.findViewById<View>(R.id.pb_camera)!!.visibility)
        // While recording, a tap on the rear camera must not switch, so isFrontCam stays true.
        video.updateCurrentStatus(RecordingStatus.recording)
        video.findViewById<View>(R.id.ll_rear_cam)!!.performClick()
        assertTrue(video.isFrontCam)
    }
}
