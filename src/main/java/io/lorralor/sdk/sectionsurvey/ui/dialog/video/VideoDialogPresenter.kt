/*
 * Drives a video-answer dialog through a status cycle held by the view: ready, a three-second
 * readyCount countdown, recording, recorded, and back to ready on refresh or cancel. attachView
 * must come before init, since every step acts on the view. The camera switch, countdown, file
 * polling and progress reset run on plain background threads, and several of them watch the status
 * to decide when to stop. Submitting builds a recording object through the base recording
 * presenter in a coroutine on the main dispatcher tied to job.
 */
package io.lorralor.sdk.sectionsurvey.ui.dialog.video

import io.lorralor.sdk.sectionsurvey.R
import io.lorralor.sdk.sectionsurvey.ui.dialog.BaseRecordingDialogPresenter
import java.lang.Thread.sleep
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlin.math.floor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class VideoDialogPresenter: BaseRecordingDialogPresenter(), VideoDialogContract.Presenter, CoroutineScope {
    companion object {
        private val TAG = VideoDialogPresenter::class.java.simpleName
    }

    private var view: VideoDialogContract.View? = null
    private var job: Job = Job()
    /**
     * Blocks a second switch while the 2.5-second rebuild is pending; the background thread in
     * camDirection clears it.
     */
    private var isChangingDirection = false
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    fun attachView(view: VideoDialogContract.View?) { this.view = view }
    fun init() {
        view?.updateCurrentStatus(RecordingStatus.ready)
        view?.buildRecorder()
        view?.setEnabledRefreshRecordBtn(false)
        view?.setEnableStopRecordBtn(false)
        view?.initRecordProgressbar()
    }

    override fun camDirection(isFrontCam: Boolean) {
        // A switch is ignored when it asks for the current camera, when the status is anything but
        // ready, or while one is already under way.
        if (view?.isFrontCam == isFrontCam) return
        if (view?.currentRecordingStatus != RecordingStatus.ready) return
        if (isChangingDirection) return

        view?.showCameraProgressbar()
        view?.displayDirectTab(isFrontCam)
        view?.clearRecorder()
        isChangingDirection = true
        view?.setCamDirectionAlpha(0.5F)

        // The recorder is rebuilt only after a fixed 2500 ms wait, then the flag is cleared and
        // the direction control goes back to full opacity.
        Thread {
            try { sleep( 2500) }
            catch (e: InterruptedException) { e.printStackTrace() }
            view!!.buildRecorder()
            view!!.hideCameraProgressbar()
            isChangingDirection = false
            view!!.setCamDirectionAlpha(1.0F)

        }.start()
    }

    override fun onCancel() {
        // Stopping first and then setting ready also ends the countdown's start check, the
        // recording loop and the file poll, which all watch the status.
        if (view?.currentRecordingStatus == RecordingStatus.recording) view?.stopRecord()
        view?.updateCurrentStatus(RecordingStatus.ready)
        view?.removeVideoFile()
        view?.dismissDialog()
        view?.cancelRecording()
    }

    override fun onClickRecord() {
        if (view?.currentRecordingStatus != RecordingStatus.ready) return
        view?.updateCurrentStatus(RecordingStatus.readyCount)
        view?.setCamDirectionAlpha(0.5F)
        view?.hideRecordBtn()
        view?.showRecordSec()
        view?.setRecordSecBackground(io.lorralor.sdk.common.R.drawable.bg_deep_sky_blue_oval)

        // Three-second countdown before recording starts
        val count = AtomicInteger(3)
        // getAndDecrement shows 3, then 2, then 1, one second apart, and the loop exits once the
        // count reaches 0, about three seconds later.
        Thread {
            while (count.get() > 0) {
                view?.setRecordSec(count.getAndDecrement().toString())
                try { sleep(1000) }
                catch (e: InterruptedException) { e.printStackTrace() }
            }
            // A cancel during the countdown has set the status back to ready.
            if (view?.currentRecordingStatus == RecordingStatus.readyCount) onStartRecord()
        }.start()
    }

    override fun onStartRecord() {
        // When reached from onClickRecord this runs on the countdown thread, so the loop below
        // holds that thread for the whole recording.
        val _view = view ?: return
        _view.updateCurrentStatus(RecordingStatus.recording)
        _view.setCamDirectionAlpha(0.5F)
        _view.setEnabledRefreshRecordBtn(true)
        _view.setEnableStopRecordBtn(true)
        _view.setRecordSecBackground(R.drawable.bluey_grey_two_circle_button)
        _view.startCameraRecorder(view?.videoFilePath)
        _view.initRecordProgressbar()



        var i = 0
        val startedAt = System.currentTimeMillis()
        // i is the elapsed ms, read from the clock after each pass. The loop ends early when the
        // status leaves recording, and a null limit means no pass at all.
        while (i < _view.getRecordingTimeInMilis()?:0 && _view.currentRecordingStatus == RecordingStatus.recording) {
            try { sleep(1) }
            catch (e: InterruptedException) { e.printStackTrace() }
            // The label shows whole seconds: i = 2500 gives "2s".
            _view.setRecordSec("${floor(i/1000F).toInt()}s")
            _view.setRecordProgressbar(i)
            i = (System.currentTimeMillis() - startedAt).toInt()
        }

        // Only a loop that ran out the limit stops here: with a 30000 ms limit and i at 30001 the
        // label reads "30s" before onStopRecord. A loop ended by a status change does not call it
        // again.
        if (_view.getRecordingTimeInMilis() != null && i >= _view.getRecordingTimeInMilis()!!) {
            _view.setRecordSec("${floor(i/1000F).toInt()}s")
            onStopRecord()
        }
    }

    override fun onStopRecord() {
        // Setting recorded also ends the onStartRecord loop when the stop comes from the user.
        view?.updateCurrentStatus(RecordingStatus.recorded)
        view?.setCamDirectionAlpha(0.5F)
        // Polls every 300 ms until the file exists, and only then enables submit, or until refresh
        // or cancel sets the status back to ready; the calls below run at once without waiting.
        Thread {
            while (view?.currentRecordingStatus != RecordingStatus.ready) {
                try { sleep(300) }
                catch (e: InterruptedException) { e.printStackTrace()}

                if (view?.videoFileExist() == true) {
                    view?.enableSubmit(true)
                    break
                }
            }
        }.start()

        view?.hideStopRecordBtn()
        view?.showStartVideoBtn()
        view?.stopCameraRecorder()
    }
    override fun onRefresh() {
        view?.stopCameraRecorder()
        view?.removeVideoFile()
        // Setting ready also ends any file poll still running from onStopRecord.
        view?.updateCurrentStatus(RecordingStatus.ready)
        view?.setCamDirectionAlpha(1.0F)
        view?.setEnabledRefreshRecordBtn(false)
        view?.setEnableStopRecordBtn(false)
        view?.enableSubmit(false)
        view?.showStopRecordBtn()
        view?.hideStartVideoBtn()
        view?.showRecordBtn()
        view?.hideRecordSec()
        view?.clearRecorder()
        view?.buildRecorder()

        // The progress bar is zeroed from a separate thread 100 ms after the reset rather than
        // inline.
        Thread {
            try { sleep(100) }
            catch (e: InterruptedException) { e.printStackTrace() }
            view?.setRecordProgressbar(0)
        }.start()
    }

    override fun onSubmit() {
        val _view = view ?: return
        val filepath = _view.videoFilePath ?: return
        val fileDur = view?.getDuration(filepath) ?: 0.0
        val recordingDur = ((view?.getRecordingTimeInMilis() ?: 0) / 1000.0)
        // The file's length is capped at the limit: a 31.2 s file with a 30000 ms limit gives
        // 30.0, a 12.5 s file gives 12.5, and a missing length gives 0.0.
        val duration = fileDur.takeIf { it <= recordingDur } ?: recordingDur
        val transcription = "NO TRANSCRIPTION AVAILABLE"

        _view.showSubmitProgress()
        _view.hideSubmitBtn()
        // The submit controls are hidden before the coroutine starts, and the dialog is dismissed
        // only after onRecorded has received the new recording.
        _view.disableAction()

        launch {
            // The view's context is handed to the base presenter before the recording object is
            // built.
            setContext(view?.viewContext)
            val createdRecording = createRecordingObject(view?.questionId!!, "video", filepath, duration, transcription)
            view?.onRecorded(createdRecording, filepath, transcription, duration)
            view?.dismissDialog()
        }
    }
}
