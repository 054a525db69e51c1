/*
 * Declares what the video answer dialog and its presenter can call on each other. View exposes the
 * camera, recorder, file and widget operations plus the state a presenter reads. Presenter
 * receives the dialog's button taps. RecordingStatus names the stages of a recording; the View
 * holds the current one, and it is read and set through currentRecordingStatus and
 * updateCurrentStatus.
 */
package io.lorralor.sdk.sectionsurvey.ui.dialog.video

import android.content.Context

/** Where a video answer's recording stands. */
enum class RecordingStatus { ready, readyCount, recording, recorded }

/**
 * Contract between the video answer dialog and its presenter.
 */
interface VideoDialogContract {
    /**
     * VideoDialogView marks isFrontCam and currentRecordingStatus volatile because they are read
     * from threads other than the main one.
     */
    interface View {
        val isFrontCam: Boolean
        val currentRecordingStatus: RecordingStatus?
        val videoFilePath: String?
        val viewContext: Context?
        val questionId: String?

        fun updateCurrentStatus(status: RecordingStatus)
        fun buildRecorder()
        fun clearRecorder()
        fun setEnabledRefreshRecordBtn(isEnabled: Boolean)
        fun setEnableStopRecordBtn(isEnabled: Boolean)
        fun initRecordProgressbar()
        fun setRecordProgressbar(value: Int)
        fun showCameraProgressbar()
        fun hideCameraProgressbar()
        fun displayDirectTab(isFrontCam: Boolean)
        fun setCamDirectionAlpha(alpha: Float)
        fun stopRecord()
        fun startCameraRecorder(path: String?)
        fun stopCameraRecorder()
        fun removeVideoFile()
        fun videoFileExist(): Boolean
        fun dismissDialog()
        fun cancelRecording()
        fun showRecordBtn()
        fun hideRecordBtn()
        fun showRecordSec()
        fun hideRecordSec()
        fun setRecordSec(sec: String)
        fun setRecordSecBackground(drawableId: Int)
        /**
         * In VideoDialogView this returns the maximum recording time, not the time recorded so
         * far.
         */
        fun getRecordingTimeInMilis(): Int?
        fun enableSubmit(isEnable: Boolean)
        fun showStopRecordBtn()
        fun hideStopRecordBtn()
        fun showStartVideoBtn()
        fun hideStartVideoBtn()
        /**
         * Returns seconds, or null in VideoDialogView when the file's metadata can't be read.
         */
        fun getDuration(path: String): Double?
        fun showSubmitProgress()
        fun hideSubmitBtn()
        fun disableAction()
        fun onRecorded(objectId: String, recordedFilePath: String, transcribedText: String, recordedSec: Double)
    }

    /**
     * camDirection, onClickRecord, onStopRecord, onRefresh, onCancel and onSubmit are the methods
     * VideoDialogView's buttons call.
     */
    interface Presenter {
        fun camDirection(isFrontCam: Boolean)
        fun onCancel()
        fun onClickRecord()
        fun onStartRecord()
        fun onStopRecord()
        fun onRefresh()
        fun onSubmit()
    }
}
