package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.model.KmmJob

/** Who carries out the server's jobs that KmmTOYManager receives. */
interface KmmActionHandler {
    fun onSurvey(job: KmmJob)
    fun onScreenCapture(job: KmmJob)
    fun onRecording(job: KmmJob, onRecordingFinished: (String) -> Unit)
    fun onAlwaysOnRecording(job: KmmJob)
}
