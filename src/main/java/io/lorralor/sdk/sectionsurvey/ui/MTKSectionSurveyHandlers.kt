package io.lorralor.sdk.sectionsurvey.ui

import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmSurveySection

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Loads the one interview question, then starts the screen on it. */
suspend fun interviewQuestionsLoader(objId: HashMap<String, Any>, presenter: MTKSectionSurveyPresenter, sectionId: String?) {
    try {
        KmmSurveyDataManager.getInterviewQuestion(objId)
        presenter.currentSectionId = sectionId
        withContext(Dispatchers.Main) { presenter.view.initViewAndStartSurvey() }
    } catch (e: Throwable) {
        withContext(Dispatchers.Main) { presenter.view.finishSurveyWithError(e) }
    }
}

/** The callback of a section load: shows the section, or ends the screen on an error. */
fun surveySectionErrorHandler(presenter: MTKSectionSurveyPresenter, sectionId: String?): (KmmSurveySection?, Throwable?) -> Unit = { section, error ->
    presenter.launch(Dispatchers.Main) {
        if (section == null) {
            presenter.view.finishSurveyWithError(error ?: Throwable("getSurveySection - no section"))
        } else {
            presenter.currentSectionId = section.objectId ?: sectionId
            presenter.view.initViewAndStartSurvey()
            presenter.view.updateSurveyProgress(KmmSurveyDataManager.progressRate)
        }
    }
}

/** The callback of a section completion: loads the next section, or finishes with the completion id. */
fun surveySectionCompletionHandler(presenter: MTKSectionSurveyPresenter, nextSectionId: String?): (String?, Throwable?) -> Unit = { completionId, error ->
    presenter.launch(Dispatchers.Main) {
        presenter.view.hideLoadingIndicator()
        when {
            error != null -> presenter.view.showUnexpectedErrorToast()
            nextSectionId != null -> presenter.getSurveysQuestions(nextSectionId)
            else -> presenter.view.finishSectionSurveys(completionId ?: "")
        }
    }
}
