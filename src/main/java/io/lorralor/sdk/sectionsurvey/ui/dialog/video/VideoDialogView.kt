/*
 * Implements the video answer dialog's screen side. onCreate builds the layout, puts a SurfaceView
 * under the camera container's other views, and routes each button to VideoDialogPresenter, which
 * then calls back the View methods. The Camera opened in buildRecorder feeds both the preview and
 * the MediaRecorder made in startCameraRecorder, so the steps must run in order: open the camera,
 * unlock it for recording, and lock it again afterwards. Widget changes go through onView, which
 * posts them to the main thread; the volatile fields hold state the presenter reads from its own
 * threads.
 */
package io.lorralor.sdk.sectionsurvey.ui.dialog.video

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.hardware.Camera
import android.media.MediaRecorder
import android.os.Bundle
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.R
import io.lorralor.sdk.sectionsurvey.ui.dialog.onView
import io.lorralor.sdk.sectionsurvey.ui.dialog.recordingSeconds
import io.lorralor.sdk.sectionsurvey.ui.dialog.setBottomSheetContent
import io.lorralor.sdk.sectionsurvey.ui.MTKBaseSurveyActivity

import java.io.File

/**
 * The video answer dialog for a question: the camera's preview with a front/rear switch, record up
 * to the maximum time, watch it, redo it and submit it; onAnswer gets the recording's id, file,
 * transcription and seconds. The presenter calls it from its own threads, so what shows is posted
 * to the main thread.
 */
@Suppress("DEPRECATION")
class VideoDialogView(
    context: Context,
    override val questionId: String?,
    private val maxRecordingTimeInMilis: Int = 30_000,
    private val onAnswer: (objectId: String, path: String, transcription: String, seconds: Double) -> Unit,
) : Dialog(context), VideoDialogContract.View {

    /**
     * Volatile so that a status set on one thread is seen on another. Only this class writes it,
     * through updateCurrentStatus.
     */
    @Volatile override var currentRecordingStatus: RecordingStatus? = null
        private set
    @Volatile override var isFrontCam = true
        private set
    /**
     * There is one cache file per question id; for example, "q1" gives "video-q1.mp4", and a null
     * id gives "video-null.mp4". Recording the same question again reuses this path.
     */
    override val videoFilePath: String = File(context.cacheDir, "video-$questionId.mp4").path
    override val viewContext: Context get() = context

    private val presenter = VideoDialogPresenter()
    private var camera: Camera? = null
    private var recorder: MediaRecorder? = null
    private lateinit var preview: SurfaceView

    /**
     * The start-video click casts ownerActivity to MTKBaseSurveyActivity. When the context is not
     * an Activity, no owner is set and that click does nothing.
     */
    init {
        // The screen it was opened from plays the preview.
        (context as? Activity)?.let { setOwnerActivity(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBottomSheetContent(R.layout.dialog_video_bottom_sheet)
        preview = SurfaceView(context)
        // Index 0 puts the preview behind the container's other children, so the controls drawn
        // over it stay visible.
        findViewById<FrameLayout>(R.id.fl_camera_container)!!.addView(preview, 0)
        findViewById<View>(R.id.ll_front_cam)!!.setOnClickListener { presenter.camDirection(true) }
        findViewById<View>(R.id.ll_rear_cam)!!.setOnClickListener { presenter.camDirection(false) }
        findViewById<View>(R.id.iv_record_btn)!!.setOnClickListener { presenter.onClickRecord() }
        findViewById<View>(R.id.iv_stop_record)!!.setOnClickListener { presenter.onStopRecord() }
        findViewById<View>(R.id.iv_refresh_btn)!!.setOnClickListener { presenter.onRefresh() }
        findViewById<View>(R.id.iv_start_video)!!.setOnClickListener { (ownerActivity as? MTKBaseSurveyActivity)?.playPreviewVideo(File(videoFilePath)) }
        findViewById<View>(R.id.tv_cancel)!!.setOnClickListener { presenter.onCancel() }
        findViewById<View>(R.id.tv_submit)!!.setOnClickListener { presenter.onSubmit() }
        // The tab is marked and the view attached before init. Whatever init calls back therefore
        // finds isFrontCam already set and this view already attached.
        displayDirectTab(isFrontCam)
        presenter.attachView(this)
        presenter.init()
    }

    override fun updateCurrentStatus(status: RecordingStatus) {
        currentRecordingStatus = status
    }

    /** Opens the camera of the chosen side and shows its preview. */
    override fun buildRecorder() {
        val facing = if (isFrontCam) Camera.CameraInfo.CAMERA_FACING_FRONT else Camera.CameraInfo.CAMERA_FACING_BACK
        // Picks the first camera whose facing matches. If none matches, for example a front camera
        // asked for on a device with only a rear one, it falls back to id 0.
        val id = (0 until Camera.getNumberOfCameras()).firstOrNull { Camera.CameraInfo().also { info -> Camera.getCameraInfo(it, info) }.facing == facing } ?: 0
        camera = Camera.open(id)?.apply {
            setPreviewDisplay(preview.holder)
            startPreview()
        }
    }

    override fun clearRecorder() {
        // The preview is stopped before release. Setting the field to null makes a later
        // startCameraRecorder return early instead of using a released camera.
        camera?.apply { stopPreview(); release() }
        camera = null
    }

    override fun setEnabledRefreshRecordBtn(isEnabled: Boolean) = onView(R.id.iv_refresh_btn) { this.isEnabled = isEnabled; visibility = View.VISIBLE }
    override fun setEnableStopRecordBtn(isEnabled: Boolean) = onView(R.id.iv_stop_record) { this.isEnabled = isEnabled; visibility = View.VISIBLE }
    /**
     * The bar's max is the limit in milliseconds, so values given to setRecordProgressbar are on
     * that scale. For example, 15000 of 30000 fills the bar halfway.
     */
    override fun initRecordProgressbar() = onView(R.id.pb_record) { (this as ProgressBar).max = maxRecordingTimeInMilis; progress = 0; visibility = View.VISIBLE }
    override fun setRecordProgressbar(value: Int) = onView(R.id.pb_record) { (this as ProgressBar).progress = value }
    override fun showCameraProgressbar() = onView(R.id.pb_camera) { visibility = View.VISIBLE }
    override fun hideCameraProgressbar() = onView(R.id.pb_camera) { visibility = View.GONE }

    /** Marks the chosen side's tab; the camera opens on that side next. */
    override fun displayDirectTab(isFrontCam: Boolean) {
        // The field is set directly, not posted, so a buildRecorder that follows reads the new
        // side at once. Only the tab bars are posted.
        this.isFrontCam = isFrontCam
        onView(R.id.view_front_bar) { visibility = if (isFrontCam) View.VISIBLE else View.INVISIBLE }
        onView(R.id.view_rear_bar) { visibility = if (isFrontCam) View.INVISIBLE else View.VISIBLE }
    }

    override fun setCamDirectionAlpha(alpha: Float) = onView(R.id.ll_cam_direction) { this.alpha = alpha }

    override fun stopRecord() {
        stopCameraRecorder()
    }

    /** Records the camera's video and the microphone into the file. */
    override fun startCameraRecorder(path: String?) {
        // With no open camera, no recording starts and recorder stays null. The camera is unlocked
        // so MediaRecorder can use it through setCamera.
        val camera = camera ?: return
        camera.unlock()
        // The setters follow MediaRecorder's required order: sources before output format, format
        // before encoders and output file, and prepare before start.
        recorder = MediaRecorder(context).apply {
            setCamera(camera)
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setVideoSource(MediaRecorder.VideoSource.CAMERA)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            setOutputFile(path)
            setPreviewDisplay(preview.holder.surface)
            prepare()
            start()
        }
    }

    /** Stops a recording that runs; with none started there is nothing to stop. */
    override fun stopCameraRecorder() {
        // Stops, then releases, any running recorder, and locks the camera back for this process's
        // preview. With no recording, only the lock on an open camera runs.
        recorder?.apply { stop(); release() }
        recorder = null
        camera?.lock()
    }

    override fun removeVideoFile() {
        File(videoFilePath).delete()
    }

    /**
     * A missing file also has length 0, so this is false both when there is no file and when the
     * file is empty.
     */
    override fun videoFileExist(): Boolean = File(videoFilePath).length() > 0

    override fun dismissDialog() {
        Util.runOnMainThread { dismiss() }
    }

    /**
     * Release without stop drops the recording instead of finishing it. clearRecorder then also
     * closes the camera, which stopCameraRecorder keeps open.
     */
    override fun cancelRecording() {
        recorder?.release()
        recorder = null
        clearRecorder()
    }

    override fun showRecordBtn() = onView(R.id.iv_record_btn) { visibility = View.VISIBLE }
    override fun hideRecordBtn() = onView(R.id.iv_record_btn) { visibility = View.GONE }
    override fun showRecordSec() = onView(R.id.tv_record_sec) { visibility = View.VISIBLE }
    override fun hideRecordSec() = onView(R.id.tv_record_sec) { visibility = View.GONE }
    override fun setRecordSec(sec: String) = onView(R.id.tv_record_sec) { (this as TextView).text = sec }
    override fun setRecordSecBackground(drawableId: Int) = onView(R.id.tv_record_sec) { setBackgroundResource(drawableId) }
    /**
     * Always returns the configured maximum, never null, though the contract allows null.
     */
    override fun getRecordingTimeInMilis(): Int? = maxRecordingTimeInMilis
    override fun enableSubmit(isEnable: Boolean) = onView(R.id.tv_submit) { isEnabled = isEnable }
    override fun showStopRecordBtn() = onView(R.id.iv_stop_record) { visibility = View.VISIBLE }
    override fun hideStopRecordBtn() = onView(R.id.iv_stop_record) { visibility = View.GONE }
    override fun showStartVideoBtn() = onView(R.id.iv_start_video) { visibility = View.VISIBLE }
    override fun hideStartVideoBtn() = onView(R.id.iv_start_video) { visibility = View.GONE }

    /** The recording's length in seconds, null when the file can't be read. */
    override fun getDuration(path: String): Double? = recordingSeconds(path)

    override fun showSubmitProgress() = onView(R.id.pb_submit) { visibility = View.VISIBLE }
    override fun hideSubmitBtn() = onView(R.id.tv_submit) { visibility = View.GONE }
    override fun disableAction() {
        // Disables the record, stop, play, refresh, cancel and direction controls. Submit is not
        // in this list; hideSubmitBtn hides it separately.
        listOf(R.id.iv_record_btn, R.id.iv_stop_record, R.id.iv_start_video, R.id.iv_refresh_btn, R.id.tv_cancel, R.id.ll_cam_direction).forEach { onView(it) { isEnabled = false } }
    }

    override fun onRecorded(objectId: String, recordedFilePath: String, transcribedText: String, recordedSec: Double) {
        // Posted so that onAnswer runs on the main thread whichever thread the presenter calls
        // from.
        Util.runOnMainThread { onAnswer(objectId, recordedFilePath, transcribedText, recordedSec) }
    }
}
