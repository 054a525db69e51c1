/*
 * Defines the two sides of a voice-recording dialog. The View exposes widget toggles, recorder and
 * player control, audio-file queries and the final result callback. The Presenter receives the
 * user's actions. The presenter touches the view only through these methods. The recording status
 * is the state both sides share: the presenter writes it with setCurrentStatus and branches on
 * what getCurrentRecordingStatus returns.
 */
package io.lorralor.sdk.sectionsurvey.ui.dialog.voice

import android.content.Context

interface VoiceDialogContract {
    interface View {
        fun setCurrentStatus(status: VoiceDialogView.VoiceRecordingStatus)
        fun getCurrentRecordingStatus() : VoiceDialogView.VoiceRecordingStatus

        fun getCurrentQuestionId(): String?

        fun showRecordBtn()
        fun hideRecordBtn()
        fun setEnabledRefreshRecordBtn(isEnabled: Boolean)
        fun showRefreshBtn()
        fun hideRefreshBtn()
        fun setEnableStopRecordBtn(isEnabled: Boolean)
        fun showStopBtn()
        fun hideStopBtn()
        fun showStartAudioBtn()
        fun hideStartAudioBtn()

        fun showRecordSec()
        fun hideRecordSec()
        fun setRecordSec(sec: String)
        fun setRecordSecBackground(drawableId: Int)

        fun initRecordProgressbar(maxValue: Int)
        fun setRecordProgressbar(value: Int)
        fun showRecordProgressbar()
        fun hideRecordProgressbar()

        fun showSubmitProgress()
        fun hideSubmitBtn()
        fun disableAction()
        fun enableSubmit(isEnable: Boolean)

        /**
         * The presenter divides this by 1000 to get the cap, in whole seconds, on the length it
         * submits.
         */
        fun getMaxRecordingTimeInMilis(): Int
        fun initAndStartAudioRecorder()
        fun stopAudioRecorder()
        fun initAndStartAudioPlayer(audioPath: String?)
        fun stopAudioPlayer()
        fun removeAudioFile()
        fun cancelRecording()
        fun audioFileExist(): Boolean
        fun getAudioFilePath(): String?

        fun refreshTranscribe()
        fun getTranscription(): String

        /**
         * The presenter compares the result with the maximum recording time in seconds and submits
         * the smaller of the two.
         */
        fun getDuration(path: String): Double
        fun getBase64(path: String): String

        /**
         * The presenter calls this with the id returned by createRecordingObject, then calls
         * dismissDialog.
         */
        fun onRecorded(objectId: String, recordedFilePath: String, transcribedText: String, recordedSec: Double?)
        fun dismissDialog()

        fun getViewContext(): Context
    }

    interface Presenter {
        fun onClickRecord()
        fun onStartRecord()
        fun onStopRecord()
        fun onRefresh()
        fun onSubmit()
        fun onStartRecordedAudio()
        fun onCancel()
    }
}
