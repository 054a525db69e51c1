package io.lorralor.sdk.sectionsurvey.ui

import android.content.Intent

import io.lorralor.sharedmodule.enum_.KmmSurveyScrollType
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.manager.KmmSurveyValidationManager
import io.lorralor.sharedmodule.manager.KmmThinkerDataManager
import io.lorralor.sharedmodule.manager.KmmUserCodeManager
import io.lorralor.sharedmodule.model.KmmSurveySection

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MTKSectionSurveyPresenter : MTKSectionSurveyContract.Presenter, CoroutineScope {

    lateinit var view: MTKSectionSurveyContract.View
    /**
     * Work started with launch in this presenter runs on Dispatchers.Default.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + Job()

    var packId: String? = null
    var packType: String? = null
    /**
     * Filled from KmmSurveyDataManager.getSection() in init and not read elsewhere in this class.
     */
    private var section: KmmSurveySection? = null
    var singleQuestionId: String? = null
    var participantId: String? = null
    var currentSectionId: String? = null
    var currentScrollPosition: Int? = null
    var surveySectionInProgress: String? = null
    var scrollType: KmmSurveyScrollType = KmmSurveyScrollType.HORIZONTAL_PAGING
    var currentQuestionId: String? = null

    /**
     * Must run before getSurveysQuestions, because packType, which picks the loading branch there,
     * is only set here from the intent extras.
     */
    override fun init(intent: Intent) {
        section = KmmSurveyDataManager.getSection()
        packType = intent.getStringExtra("packType")
        singleQuestionId =  intent.getStringExtra("EXTRA_SURVEYQUESTION_ID")
        participantId = intent.getStringExtra("EXTRA_PARTICIPANT_ID")
        packId = intent.getStringExtra("EXTRA_SURVEYPACK_ID")
        // A missing EXTRA_SCROLL_TYPE extra reads as 0, which surveyScrollTypeForIntent maps to a
        // scroll type, replacing the HORIZONTAL_PAGING default.
        val scrollType = intent.getIntExtra("EXTRA_SCROLL_TYPE", 0)
        this.scrollType = KmmSurveyDataManager.surveyScrollTypeForIntent(scrollType)
        surveySectionInProgress = intent.getStringExtra("EXTRA_SURVEY_SECTION_ID_IN_PROGRESS")
    }

    /**
     * Picks the loader from packType; a null or unlisted packType loads nothing.
     */
    override fun getSurveysQuestions(sectionId: String?) {
        if (packType != null) {
            packType?.let {
                when (it) {
                    "interview" -> {
                        // For interviews the request carries only the user id under "id" and the
                        // single question id under "objectId", and is passed to
                        // interviewQuestionsLoader with this presenter and the section id.
                        val objId = HashMap<String, Any>()
                        val myUserId = KmmIdentityManager.getMyUserId()
                        val questionId = singleQuestionId

                        // Only load the interview question when both the user and question ids are known
                        if (myUserId != null && questionId != null) {
                            objId["id"] = myUserId
                            objId["objectId"] = questionId

                            launch {
                                interviewQuestionsLoader(objId, this@MTKSectionSurveyPresenter, sectionId)
                            }
                        }
                    }
                    "inapp",
                    "screener",
                    "survey",
                    "preSurvey",
                    "postSurvey",
                    "profile" -> {
                        val objId = HashMap<String, Any>()
                        objId["id"] = KmmIdentityManager.getMyUserId() ?: ""
                        packId?.let { objId["packId"] = it }
                        participantId?.let { objId["participantId"] = it }
                        // An explicit sectionId wins over surveySectionInProgress; for example,
                        // with sectionId null and an in-progress id "s2", "s2" is sent, and with
                        // both null the key is left out.
                        sectionId?.let {
                            objId["sectionId"] = it
                        } ?: surveySectionInProgress?.let {
                            objId["sectionId"] = it
                        }

                        launch {
                            // The user code is read from view.context inside the coroutine, so
                            // view must be assigned before this branch runs.
                            val userCode = KmmIdentityManager.getAppTestUserCode(view.context)
                            val code = KmmUserCodeManager.getEncryptedUserCode(userCode)
                            KmmSurveyDataManager.getSurveySection(objId, code, surveySectionErrorHandler(this@MTKSectionSurveyPresenter, sectionId))
                        }
                    }
                }
            }
        }
    }

    override fun onClickConfirm() {
        // Takes the first invalid question reported by the validation manager, if any.
        val question = KmmSurveyValidationManager.invalidQuestionObjects()?.takeIf { it.isNotEmpty() }?.first()
        // Only an invalid question that has an index scrolls the view and ends the confirm here;
        // otherwise the answers go on to be submitted.
        question?.indexInDataObjects?.let {
            view.scrollToPosition(it)
            return
        }

        if (packType == "interview") {
            (KmmSurveyDataManager.getFinalAnswersFromQuestionObjects().values.toList().firstOrNull() as List<Any>?)?.let {
                view.finishInterviewQuestion(it)
            }
        } else {
            // Other pack types submit the current section together with the id of the section to
            // show next.
            onFinished(KmmSurveyDataManager.getNextSectionId())
        }
    }

    /**
     * Builds the completion request body, adding packId, sectionId, participantId, campaignId and
     * nextSectionId only when they are non-null.
     */
    fun onFinished(nextSectionId: String?) {
        val body = HashMap<String, Any>()

        packId?.let { body["packId"] = it }
        body["device"] = "aos"
        currentSectionId?.let { body["sectionId"] = it }
        body["answers"] = KmmSurveyDataManager.getFinalAnswersFromQuestionObjects()
        participantId?.let {
            body["participantId"] = it
            // campaignId is added only when a participant id is set and a campaign object with an
            // objectId exists for it.
            KmmThinkerDataManager.getCampaignObject(it)?.objectId?.let { campaignId ->
                body["campaignId"] = campaignId
            }
        }
        nextSectionId?.let { body["nextSectionId"] = it }

        // The loading indicator is shown before the request starts, and nextSectionId is passed to
        // the completion handler.
        view.showLoadingIndicator()
        launch {
            val userCode = KmmIdentityManager.getAppTestUserCode(view.context)
            val code = KmmUserCodeManager.getEncryptedUserCode(userCode)
            KmmSurveyDataManager.surveySectionCompletion(body, code, surveySectionCompletionHandler(this@MTKSectionSurveyPresenter, nextSectionId))
        }
    }

}
