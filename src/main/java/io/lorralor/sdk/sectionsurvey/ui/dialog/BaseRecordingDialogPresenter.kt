package io.lorralor.sdk.sectionsurvey.ui.dialog

import android.content.Context

import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.manager.KmmUserCodeManager

/** What the voice and video answer presenters share: sending a recording for a question. */
open class BaseRecordingDialogPresenter {
    private var context: Context? = null

    fun setContext(context: Context?) {
        this.context = context
    }

    /** Uploads the recording and records it for the question as the app-test user; gives the record's id. */
    suspend fun createRecordingObject(questionId: String, mediaType: String, path: String, duration: Double, transcription: String): String {
        val userCode = context?.let { KmmUserCodeManager.getEncryptedUserCode(KmmIdentityManager.getAppTestUserCode(it)) }
        return KmmSurveyDataManager.createRecording(questionId, mediaType, path, duration, transcription, userCode)
    }
}
