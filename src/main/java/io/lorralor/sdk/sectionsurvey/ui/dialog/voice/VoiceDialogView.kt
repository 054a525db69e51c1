/*
 * Implements the voice answer dialog's screen side for VoiceDialogPresenter. Taps go to the
 * presenter, which calls back to start and stop a MediaRecorder writing one m4a cache file per
 * question, a MediaPlayer to hear it back, and the widget methods. Widget changes are posted to
 * the main thread through onView, while status is volatile for the presenter's threads. The
 * recorder and the player are each created by an init method and set back to null by their stop
 * method; the file is what recording, playback and submission share.
 */
package io.lorralor.sdk.sectionsurvey.ui.dialog.voice

import android.app.Dialog
import android.content.Context
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.R
import io.lorralor.sdk.sectionsurvey.ui.dialog.onView
import io.lorralor.sdk.sectionsurvey.ui.dialog.recordingSeconds
import io.lorralor.sdk.sectionsurvey.ui.dialog.setBottomSheetContent

import java.io.File

/**
 * The voice answer dialog for a question: record up to the maximum time, play it back, redo it, and
 * submit it; onAnswer gets the recording's id, file, transcription and seconds. The presenter calls
 * it from its own threads, so what shows is posted to the main thread.
 */
class VoiceDialogView(
    context: Context,
    private val questionId: String?,
    private val maxRecordingTimeInMilis: Int = 60_000,
    private val onAnswer: (objectId: String, path: String, transcription: String, seconds: Double?) -> Unit,
) : Dialog(context), VoiceDialogContract.View {

    /**
     * Separate from the video dialog's RecordingStatus, and adds playing for playback.
     */
    enum class VoiceRecordingStatus { ready, readyCount, recording, recorded, playing }

    /**
     * Starts at ready; the presenter reads it through getCurrentRecordingStatus and changes it
     * through setCurrentStatus.
     */
    @Volatile private var status = VoiceRecordingStatus.ready
    /**
     * The presenter receives this dialog at construction, rather than through an attach call after
     * onCreate as in the video dialog.
     */
    private val presenter = VoiceDialogPresenter(this)
    /**
     * For example, "q1" gives "voice-q1.m4a". This one file is written by the recorder, checked by
     * audioFileExist, and read by getBase64.
     */
    private val audioFile = File(context.cacheDir, "voice-$questionId.m4a")
    private var recorder: MediaRecorder? = null
    private var player: MediaPlayer? = null
    /**
     * Cleared by refreshTranscribe, and handed out by getTranscription.
     */
    private var transcription = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBottomSheetContent(R.layout.dialog_voice_bottom_sheet)
        findViewById<View>(R.id.iv_record_btn)!!.setOnClickListener { presenter.onClickRecord() }
        findViewById<View>(R.id.iv_stop_record)!!.setOnClickListener { presenter.onStopRecord() }
        findViewById<View>(R.id.iv_start_audio)!!.setOnClickListener { presenter.onStartRecordedAudio() }
        findViewById<View>(R.id.iv_refresh_btn)!!.setOnClickListener { presenter.onRefresh() }
        findViewById<View>(R.id.tv_cancel)!!.setOnClickListener { presenter.onCancel() }
        findViewById<View>(R.id.tv_submit)!!.setOnClickListener { presenter.onSubmit() }
    }

    override fun setCurrentStatus(status: VoiceRecordingStatus) {
        this.status = status
    }

    override fun getCurrentRecordingStatus(): VoiceRecordingStatus = status
    override fun getCurrentQuestionId(): String? = questionId

    override fun showRecordBtn() = onView(R.id.iv_record_btn) { visibility = View.VISIBLE }
    override fun hideRecordBtn() = onView(R.id.iv_record_btn) { visibility = View.GONE }
    override fun setEnabledRefreshRecordBtn(isEnabled: Boolean) = onView(R.id.iv_refresh_btn) { this.isEnabled = isEnabled }
    override fun showRefreshBtn() = onView(R.id.iv_refresh_btn) { visibility = View.VISIBLE }
    override fun hideRefreshBtn() = onView(R.id.iv_refresh_btn) { visibility = View.GONE }
    override fun setEnableStopRecordBtn(isEnabled: Boolean) = onView(R.id.iv_stop_record) { this.isEnabled = isEnabled }
    override fun showStopBtn() = onView(R.id.iv_stop_record) { visibility = View.VISIBLE }
    override fun hideStopBtn() = onView(R.id.iv_stop_record) { visibility = View.GONE }
    override fun showStartAudioBtn() = onView(R.id.iv_start_audio) { visibility = View.VISIBLE }
    override fun hideStartAudioBtn() = onView(R.id.iv_start_audio) { visibility = View.GONE }

    override fun showRecordSec() = onView(R.id.tv_record_sec) { visibility = View.VISIBLE }
    override fun hideRecordSec() = onView(R.id.tv_record_sec) { visibility = View.GONE }
    override fun setRecordSec(sec: String) = onView(R.id.tv_record_sec) { (this as TextView).text = sec }
    override fun setRecordSecBackground(drawableId: Int) = onView(R.id.tv_record_sec) { setBackgroundResource(drawableId) }

    override fun initRecordProgressbar(maxValue: Int) = onView(R.id.pb_record) { (this as ProgressBar).max = maxValue; progress = 0 }
    override fun setRecordProgressbar(value: Int) = onView(R.id.pb_record) { (this as ProgressBar).progress = value }
    override fun showRecordProgressbar() = onView(R.id.pb_record) { visibility = View.VISIBLE }
    override fun hideRecordProgressbar() = onView(R.id.pb_record) { visibility = View.GONE }

    override fun showSubmitProgress() = onView(R.id.pb_submit) { visibility = View.VISIBLE }
    override fun hideSubmitBtn() = onView(R.id.tv_submit) { visibility = View.GONE }
    override fun disableAction() {
        listOf(R.id.iv_record_btn, R.id.iv_stop_record, R.id.iv_start_audio, R.id.iv_refresh_btn, R.id.tv_cancel).forEach { onView(it) { isEnabled = false } }
    }
    override fun enableSubmit(isEnable: Boolean) = onView(R.id.tv_submit) { isEnabled = isEnable }

    override fun getMaxRecordingTimeInMilis(): Int = maxRecordingTimeInMilis

    override fun initAndStartAudioRecorder() {
        // The old recording is deleted first, so if prepare or start throws, audioFileExist
        // reports no file rather than the previous take.
        audioFile.delete()
        recorder = MediaRecorder(context).apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(audioFile.path)
            prepare()
            start()
        }
    }

    override fun stopAudioRecorder() {
        recorder?.apply { stop(); release() }
        recorder = null
    }

    override fun initAndStartAudioPlayer(audioPath: String?) {
        player = MediaPlayer().apply {
            setDataSource(audioPath)
            // Reaching the end of playback calls onStopRecord, the same path as the stop button.
            setOnCompletionListener { presenter.onStopRecord() }
            prepare()
            start()
        }
    }

    override fun stopAudioPlayer() {
        // Stops, then releases; clearing the field makes a second call do nothing.
        player?.apply { stop(); release() }
        player = null
    }

    override fun removeAudioFile() {
        audioFile.delete()
    }

    /**
     * Release without stop abandons the recording. The file itself is left for removeAudioFile to
     * delete.
     */
    override fun cancelRecording() {
        recorder?.release()
        recorder = null
    }

    /**
     * A missing file also has length 0, so this is false both when there is no file and when the
     * file is empty.
     */
    override fun audioFileExist(): Boolean = audioFile.length() > 0
    /**
     * Null unless the file has content, so callers only get a path for a recorded answer.
     */
    override fun getAudioFilePath(): String? = audioFile.path.takeIf { audioFileExist() }

    override fun refreshTranscribe() {
        transcription = ""
    }

    override fun getTranscription(): String = transcription

    /** The recording's length in seconds, 0 when the file can't be read. */
    override fun getDuration(path: String): Double = recordingSeconds(path) ?: 0.0

    /**
     * Reads the whole file into memory. Base64 turns every 3 bytes into 4 characters, so 300 bytes
     * become 400 characters, all on one line because of NO_WRAP.
     */
    override fun getBase64(path: String): String = Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)

    /**
     * recordedSec is nullable here, though this class's getDuration never returns null.
     */
    override fun onRecorded(objectId: String, recordedFilePath: String, transcribedText: String, recordedSec: Double?) {
        Util.runOnMainThread { onAnswer(objectId, recordedFilePath, transcribedText, recordedSec) }
    }

    override fun dismissDialog() {
        Util.runOnMainThread { dismiss() }
    }

    /**
     * The Dialog's own context, which is the one it was constructed with.
     */
    override fun getViewContext(): Context = context
}
