package io.lorralor.sdk.sectionsurvey.ui.dialog.voice

import android.app.Dialog
import android.content.Context
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import io.lorralor.sdk.sectionsurvey.R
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

    enum class VoiceRecordingStatus { ready, readyCount, recording, recorded, playing }

    @Volatile private var status = VoiceRecordingStatus.ready
    private val presenter = VoiceDialogPresenter(this)
    private val main = Handler(Looper.getMainLooper())
    private val audioFile = File(context.cacheDir, "voice-$questionId.m4a")
    private var recorder: MediaRecorder? = null
    private var player: MediaPlayer? = null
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

    private fun ui(id: Int, change: View.() -> Unit) {
        main.post { findViewById<View>(id)?.change() }
    }

    override fun setCurrentStatus(status: VoiceRecordingStatus) {
        this.status = status
    }

    override fun getCurrentRecordingStatus(): VoiceRecordingStatus = status
    override fun getCurrentQuestionId(): String? = questionId

    override fun showRecordBtn() = ui(R.id.iv_record_btn) { visibility = View.VISIBLE }
    override fun hideRecordBtn() = ui(R.id.iv_record_btn) { visibility = View.GONE }
    override fun setEnabledRefreshRecordBtn(isEnabled: Boolean) = ui(R.id.iv_refresh_btn) { this.isEnabled = isEnabled }
    override fun showRefreshBtn() = ui(R.id.iv_refresh_btn) { visibility = View.VISIBLE }
    override fun hideRefreshBtn() = ui(R.id.iv_refresh_btn) { visibility = View.GONE }
    override fun setEnableStopRecordBtn(isEnabled: Boolean) = ui(R.id.iv_stop_record) { this.isEnabled = isEnabled }
    override fun showStopBtn() = ui(R.id.iv_stop_record) { visibility = View.VISIBLE }
    override fun hideStopBtn() = ui(R.id.iv_stop_record) { visibility = View.GONE }
    override fun showStartAudioBtn() = ui(R.id.iv_start_audio) { visibility = View.VISIBLE }
    override fun hideStartAudioBtn() = ui(R.id.iv_start_audio) { visibility = View.GONE }

    override fun showRecordSec() = ui(R.id.tv_record_sec) { visibility = View.VISIBLE }
    override fun hideRecordSec() = ui(R.id.tv_record_sec) { visibility = View.GONE }
    override fun setRecordSec(sec: String) = ui(R.id.tv_record_sec) { (this as TextView).text = sec }
    override fun setRecordSecBackground(drawableId: Int) = ui(R.id.tv_record_sec) { setBackgroundResource(drawableId) }

    override fun initRecordProgressbar(maxValue: Int) = ui(R.id.pb_record) { (this as ProgressBar).max = maxRecordingTimeInMilis; progress = maxValue }
    override fun setRecordProgressbar(value: Int) = ui(R.id.pb_record) { (this as ProgressBar).progress = value }
    override fun showRecordProgressbar() = ui(R.id.pb_record) { visibility = View.VISIBLE }
    override fun hideRecordProgressbar() = ui(R.id.pb_record) { visibility = View.GONE }

    override fun showSubmitProgress() = ui(R.id.pb_submit) { visibility = View.VISIBLE }
    override fun hideSubmitBtn() = ui(R.id.tv_submit) { visibility = View.GONE }
    override fun disableAction() {
        listOf(R.id.iv_record_btn, R.id.iv_stop_record, R.id.iv_start_audio, R.id.iv_refresh_btn, R.id.tv_cancel).forEach { ui(it) { isEnabled = false } }
    }
    override fun enableSubmit(isEnable: Boolean) = ui(R.id.tv_submit) { isEnabled = isEnable }

    override fun getMaxRecordingTimeInMilis(): Int = maxRecordingTimeInMilis

    override fun initAndStartAudioRecorder() {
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
            setOnCompletionListener { presenter.onStopRecord() }
            prepare()
            start()
        }
    }

    override fun stopAudioPlayer() {
        player?.apply { stop(); release() }
        player = null
    }

    override fun removeAudioFile() {
        audioFile.delete()
    }

    override fun cancelRecording() {
        recorder?.release()
        recorder = null
    }

    override fun audioFileExist(): Boolean = audioFile.length() > 0
    override fun getAudioFilePath(): String? = audioFile.path.takeIf { audioFileExist() }

    override fun refreshTranscribe() {
        transcription = ""
    }

    override fun getTranscription(): String = transcription

    /** The recording's length in seconds, 0 when the file can't be read. */
    override fun getDuration(path: String): Double = try {
        MediaMetadataRetriever().run {
            setDataSource(path)
            extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toDoubleOrNull()?.div(1000) ?: 0.0
        }
    } catch (e: RuntimeException) {
        0.0
    }

    override fun getBase64(path: String): String = Base64.encodeToString(File(path).readBytes(), Base64.NO_WRAP)

    override fun onRecorded(objectId: String, recordedFilePath: String, transcribedText: String, recordedSec: Double?) {
        main.post { onAnswer(objectId, recordedFilePath, transcribedText, recordedSec) }
    }

    override fun dismissDialog() {
        main.post { dismiss() }
    }

    override fun getViewContext(): Context = context
}
