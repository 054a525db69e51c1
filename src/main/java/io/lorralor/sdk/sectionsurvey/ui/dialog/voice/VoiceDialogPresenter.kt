/*
 * Drives the dialog through the status sequence ready, readyCount, recording, then recorded or
 * playing, and back to ready on refresh or cancel. onClickRecord counts down on a background
 * thread and then calls onStartRecord on that same thread. onStartRecord polls the clock until the
 * time limit is reached or the status changes. onStopRecord starts a thread that waits for the
 * audio file before enabling submit. Several threads read the one status held by the view, so the
 * recording loop and the polling thread end as soon as another action changes it. onSubmit uploads
 * through the base class on a main-thread coroutine, then reports the result and dismisses the
 * dialog.
 */
package io.lorralor.sdk.sectionsurvey.ui.dialog.voice

import io.lorralor.sdk.common.R
import io.lorralor.sdk.sectionsurvey.ui.dialog.BaseRecordingDialogPresenter

import java.util.concurrent.atomic.AtomicInteger

import kotlin.coroutines.CoroutineContext
import kotlin.math.floor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class VoiceDialogPresenter(val view: VoiceDialogContract.View): BaseRecordingDialogPresenter(), VoiceDialogContract.Presenter, CoroutineScope {

    /**
     * Combining the Main dispatcher with this Job makes the body launched by onSubmit run on the
     * main thread as a child of this job.
     */
    private var job: Job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Acts only from ready, so a second tap during the countdown or during recording returns
     * early. Refresh and stop start disabled so they cannot fire during the countdown;
     * onStartRecord enables them.
     */
    override fun onClickRecord() {
        if(view.getCurrentRecordingStatus() != VoiceDialogView.VoiceRecordingStatus.ready)
            return

        view.setCurrentStatus(VoiceDialogView.VoiceRecordingStatus.readyCount)

        view.showRecordProgressbar()
        view.setEnabledRefreshRecordBtn(false)
        view.setEnableStopRecordBtn(false)
        view.showRefreshBtn()
        view.showStopBtn()
        view.hideRecordBtn()
        view.showRecordSec()
        view.setRecordSecBackground(R.drawable.bg_deep_sky_blue_oval)

        // The thread shows 3, 2 and 1 one second apart, so recording starts about 3 s after the
        // tap.
        val cnt = AtomicInteger(3)

        // Count down 3 seconds before the recording starts
        Thread {
            while(cnt.get() > 0) {
                view.setRecordSec("${cnt.getAndDecrement()}")

                try {
                    Thread.sleep(1000)
                }catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }

            // A cancel during the countdown has set the status back to ready.
            if(view.getCurrentRecordingStatus() == VoiceDialogView.VoiceRecordingStatus.readyCount) onStartRecord()
        }.start()
    }

    /**
     * Runs on whichever thread calls it; when called from onClickRecord, it blocks the countdown
     * thread until the loop ends.
     */
    override fun onStartRecord() {
        view.setCurrentStatus(VoiceDialogView.VoiceRecordingStatus.recording)
        view.setEnabledRefreshRecordBtn(true)
        view.setEnableStopRecordBtn(true)
        view.setRecordSecBackground(R.drawable.bg_bluey_grey_two_oval)
        view.initAndStartAudioRecorder()

        var i = 0
        val startedAt = System.currentTimeMillis()
        view.initRecordProgressbar(view.getMaxRecordingTimeInMilis())
        // i is the elapsed ms, read from the clock after each pass. The loop also ends early once
        // stop, refresh or cancel changes the status.
        while(i < view.getMaxRecordingTimeInMilis() && view.getCurrentRecordingStatus() == VoiceDialogView.VoiceRecordingStatus.recording) {
            try{
                Thread.sleep(1)
            }catch(e: InterruptedException) {
                e.printStackTrace()
            }

            // For example, i = 2499 gives 2.499, which floors to 2 and shows "2s".
            val sec = floor((i/1000.0f)).toInt()
            view.setRecordSec("${sec}s")
            view.setRecordProgressbar(i)
            i = (System.currentTimeMillis() - startedAt).toInt()
        }
        // Only reaching the time limit enters this branch. For example, with a 60000 ms limit,
        // elapsed 60003 shows "60s" and stops the recording.
        if(i >= view.getMaxRecordingTimeInMilis()) {
            val sec = floor((i/1000.0f)).toInt()
            view.setRecordSec("${sec}s")
            onStopRecord()
        }
    }

    /**
     * From recording, it stops the recorder and swaps the stop button for the play button. From
     * playing, it stops the player. From any status, it ends with the status set to recorded.
     */
    override fun onStopRecord() {
        if(view.getCurrentRecordingStatus() == VoiceDialogView.VoiceRecordingStatus.recording) {
            view.stopAudioRecorder()
            // Submit stays disabled until the recorder's file is present, checked every 300 ms until
            // refresh or cancel sets the status back to ready.
            Thread {
                while (view.getCurrentRecordingStatus() != VoiceDialogView.VoiceRecordingStatus.ready) {
                    try{
                        Thread.sleep(300)
                    }catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    if(view.audioFileExist()) {
                        view.enableSubmit(true)
                        break
                    }
                }
            }.start()
            view.hideStopBtn()
            view.showStartAudioBtn()
        } else if(view.getCurrentRecordingStatus() == VoiceDialogView.VoiceRecordingStatus.playing) {
            view.showStartAudioBtn()
            view.hideStopBtn()
            view.stopAudioPlayer()
        }
        view.setCurrentStatus(VoiceDialogView.VoiceRecordingStatus.recorded)
    }

    /**
     * Stops whichever of the recorder or player is active, deletes the file and restores the
     * initial ready layout. The ready status also ends the file-polling thread started by
     * onStopRecord.
     */
    override fun onRefresh() {
        if(view.getCurrentRecordingStatus() == VoiceDialogView.VoiceRecordingStatus.recording) {
            view.stopAudioRecorder()
        }
        if(view.getCurrentRecordingStatus() == VoiceDialogView.VoiceRecordingStatus.playing)
            view.stopAudioPlayer()
        view.removeAudioFile()
        view.setCurrentStatus(VoiceDialogView.VoiceRecordingStatus.ready)
        view.setEnabledRefreshRecordBtn(false)
        view.setEnableStopRecordBtn(false)
        view.enableSubmit(false)
        view.hideRefreshBtn()
        view.hideStopBtn()
        view.hideStartAudioBtn()
        view.hideRecordProgressbar()
        view.showRecordBtn()
        view.hideRecordSec()
        view.refreshTranscribe()

        Thread {
            try{
                Thread.sleep(10)
            }catch(e: InterruptedException) {
                e.printStackTrace()
            }
            view.setRecordProgressbar(0)
        }.start()
    }

    /**
     * Setting the status to playing tells onStopRecord, onRefresh and onCancel to stop the player.
     */
    override fun onStartRecordedAudio() {
        view.setCurrentStatus(VoiceDialogView.VoiceRecordingStatus.playing)
        view.initAndStartAudioPlayer(view.getAudioFilePath())
        view.showStopBtn()
        view.hideStartAudioBtn()
    }

    /**
     * Ready is set before cancelRecording so the countdown thread skips onStartRecord and the
     * polling thread exits.
     */
    override fun onCancel() {
        if(view.getCurrentRecordingStatus() == VoiceDialogView.VoiceRecordingStatus.recording)
            view.stopAudioRecorder()
        if(view.getCurrentRecordingStatus() == VoiceDialogView.VoiceRecordingStatus.playing)
            view.stopAudioPlayer()
        view.setCurrentStatus(VoiceDialogView.VoiceRecordingStatus.ready)
        view.cancelRecording()
        view.removeAudioFile()
        view.dismissDialog()
    }

    /**
     * Returns without doing anything when there is no audio file path.
     */
    override fun onSubmit() {
        val path = view.getAudioFilePath() ?: return

        val totalTime = view.getDuration(path)
        val recordingTime = (view.getMaxRecordingTimeInMilis() / 1000)
        // For example, a 60000 ms limit gives 60, so a duration of 61.2 is capped to 60.0, while
        // 42.5 stays 42.5.
        val recordingSec = if(totalTime > recordingTime) recordingTime.toDouble() else totalTime

        val transcription = "NO TRANSCRIPTION AVAILABLE"

        view.showSubmitProgress()
        view.hideSubmitBtn()
        view.disableAction()

        launch {
            setContext(view.getViewContext())

            // A current question id is required here; if it is null, !! throws inside the
            // coroutine.
            val questionId = view.getCurrentQuestionId()!!

            // Runs inside the coroutine with the kind "voice". The returned id goes to onRecorded
            // before the dialog closes.
            val objectId = createRecordingObject(questionId, "voice", path, recordingSec, transcription)

            view.onRecorded(objectId, path, transcription, recordingSec)
            view.dismissDialog()
        }
    }

    companion object {
        private val TAG = VoiceDialogPresenter::class.java.simpleName
    }
}
