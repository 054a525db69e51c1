/*
 * Defines the view–presenter pair for a section survey. The presenter is set up from the launching
 * Intent, loads the questions for a section and handles confirm taps. The view shows loading,
 * progress, the confirm button and scrolling, and ends the survey through completion, error or
 * finish.
 */
package io.lorralor.sdk.sectionsurvey.ui

import android.content.Context
import android.content.Intent

interface MTKSectionSurveyContract {
    interface View {
        val context: Context
        fun initViewAndStartSurvey()
        fun showLoadingIndicator()
        fun hideLoadingIndicator()
        fun updateSurveyProgress(rate: Int?)
        fun finishInterviewQuestion(answer: List<Any>)
        fun finishSectionSurveys(completionId: String)
        fun hideConfirmButton()
        fun showConfirmButton()
        fun finishSurveyWithError(e: Throwable)
        fun showUnexpectedErrorToast()
        fun finish()
        fun scrollToPosition(idx: Int)
    }
    interface Presenter {
        fun init(intent:Intent)
        fun getSurveysQuestions(sectionId: String?)
        fun onClickConfirm()
    }
}
