package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.datetime.Clock
import io.lorralor.sharedmodule.enum_.KmmParseResponseType
import io.lorralor.sharedmodule.enum_.KmmSurveyScrollType
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.model.KmmSectionAsset
import io.lorralor.sharedmodule.model.KmmSurveyPack
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import io.lorralor.sharedmodule.model.KmmSurveySection
import io.lorralor.sharedmodule.model.KmmUserImageUpload
import io.lorralor.sharedmodule.utils.KmmUploader
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Survey rules and the survey being answered: the section's data objects in screen order (the section, then its
 * assets and questions as its layout places them), the answers kept on the questions, and the survey server's
 * calls (cloud functions for the app, app-test routes for the SDK).
 */
object KmmSurveyDataManager {
    private var section: KmmSurveySection? = null
    private var dataObjects: List<Any> = emptyList()
    private var nextSectionId: String? = null
    var progressRate: Int? = null
    var isInvalidQuestionCheckMode: Boolean = false

    /** A survey is expired once its end date has passed. */
    fun checkSurveyExpired(surveyPack: KmmSurveyPack): Boolean {
        val end = surveyPack.endDate ?: return false
        return end.epoch < Clock.System.now().epochSeconds
    }

    fun getSection(): KmmSurveySection? = section

    fun getDataObjects(): List<Any> = dataObjects

    fun getNextSectionId(): String? = nextSectionId

    fun surveyScrollTypeForIntent(value: Int): KmmSurveyScrollType =
        KmmSurveyScrollType.entries.getOrElse(value) { KmmSurveyScrollType.HORIZONTAL_PAGING }

    fun questions(): List<KmmSurveyQuestion> = dataObjects.filterIsInstance<KmmSurveyQuestion>()

    fun getSurveyQuestionWithId(id: String?): KmmSurveyQuestion? = questions().firstOrNull { it.objectId == id }

    /** The question's 1-based place among the section's questions. */
    fun getCurrentQuestionNumber(question: KmmSurveyQuestion?): Int = questions().indexOfFirst { it.objectId == question?.objectId } + 1

    /** Keeps the question's answers: the stored question of that id takes them. */
    fun updateSurveyQuestionWith(question: KmmSurveyQuestion?) {
        val stored = getSurveyQuestionWithId(question?.objectId) ?: return
        if (stored === question) return
        stored.answers = question?.answers
        stored.gridAnswers = question?.gridAnswers
        stored.localImages = question?.localImages
    }

    /** The answers by question id: a grid's by row, the others as their list. */
    fun getFinalAnswersFromQuestionObjects(): Map<String, Any> =
        questions().mapNotNull { question ->
            val id = question.objectId ?: return@mapNotNull null
            (question.gridAnswers ?: question.answers)?.let { id to it }
        }.toMap()

    private suspend fun call(name: String, params: Map<String, Any?>, userCode: String?): JsonObject? =
        when (KmmIdentityManager.getSystemType()) {
            KmmSystemType.APP -> KmmNetworkManager.parseCloudKMM(name, params, KmmParseResponseType.JSON_OBJECT) as? JsonObject
            else -> KmmNetworkManager.json.decodeFromString<KmmRemoteAppTestNetwork.AppTestResultJsonObjectResponse>(
                KmmRemoteAppTestNetwork.routeCall(name, params, userCode)
            ).let { it.result ?: throw Throwable(it.error ?: "$name - no result") }
        }

    /** Loads a section and lays out its data objects, then tells the callback. */
    suspend fun getSurveySection(params: HashMap<String, Any>, userCode: String?, callback: (KmmSurveySection?, Throwable?) -> Unit) {
        try {
            val result = call("getSurveySection", params, userCode) ?: throw Throwable("getSurveySection - no result")
            val json = KmmNetworkManager.json
            val loaded = json.decodeFromJsonElement<KmmSurveySection>(result.getValue("section"))
            val questions = result["questions"]?.let { json.decodeFromJsonElement<List<KmmSurveyQuestion>>(it) }.orEmpty()
            val assets = result["assets"]?.let { json.decodeFromJsonElement<List<KmmSectionAsset>>(it) }.orEmpty()
            val objects = mutableListOf<Any>(loaded)
            loaded.sectionLayout.orEmpty().forEach { entry ->
                assets.firstOrNull { it.objectId == entry.assetId }?.let { objects.add(it) }
                questions.firstOrNull { it.objectId == entry.questionId }?.let {
                    it.indexInDataObjects = objects.size
                    objects.add(it)
                }
            }
            section = loaded
            dataObjects = objects
            nextSectionId = result["nextSectionId"]?.jsonPrimitive?.contentOrNull ?: loaded.nextSectionId
            progressRate = result["progress"]?.jsonPrimitive?.intOrNull
            isInvalidQuestionCheckMode = false
            callback(loaded, null)
        } catch (error: Throwable) {
            KmmParseCloud.printError(error)
            callback(null, error)
        }
    }

    /** Loads one interview question as the screen's only data object. */
    suspend fun getInterviewQuestion(params: HashMap<String, Any>) {
        val result = call("getSurveyQuestion", params, null) ?: throw Throwable("getSurveyQuestion - no result")
        val question = KmmNetworkManager.json.decodeFromJsonElement<KmmSurveyQuestion>(result.getValue("question"))
        question.indexInDataObjects = 0
        section = null
        dataObjects = listOf(question)
        nextSectionId = null
    }

    /** Posts the section's completion; the callback gets the completion's id. */
    suspend fun surveySectionCompletion(body: HashMap<String, Any>, userCode: String?, callback: (String?, Throwable?) -> Unit) {
        try {
            val result = call("surveySectionCompletion", body, userCode)
            callback(result?.get("completionId")?.jsonPrimitive?.contentOrNull, null)
        } catch (error: Throwable) {
            KmmParseCloud.printError(error)
            callback(null, error)
        }
    }

    /** Uploads a picked image or video for a question and records it; gives the record. */
    suspend fun makeUserUploadImage(
        questionId: String?, mediaType: String, path: String, sizeData: List<Int>, exifData: Map<String, String>,
        index: Int, surveyUserId: String?, progressListener: (Long, Long) -> Unit,
    ): KmmUserImageUpload? {
        val file = KmmUploader.uploadFilesToS3(listOf(path), "userImageUpload", progressListener).single()
        val result = call("createUserImageUpload", mapOf("questionId" to questionId, "mediaType" to mediaType, "file" to file,
            "size" to sizeData, "exif" to exifData, "index" to index, "userId" to surveyUserId), surveyUserId)
        return result?.let { KmmNetworkManager.json.decodeFromJsonElement<KmmUserImageUpload>(it) }
    }

    /** Uploads a voice or video answer and records it for the question; gives the record's id. */
    suspend fun createRecording(questionId: String, mediaType: String, path: String, duration: Double, transcription: String, userCode: String?): String {
        val file = KmmUploader.uploadFilesToS3(listOf(path), "recording") { _, _ -> }.single()
        val result = call("createRecordingObject", mapOf("questionId" to questionId, "mediaType" to mediaType, "file" to file,
            "duration" to duration, "transcription" to transcription), userCode)
        return result?.get("objectId")?.jsonPrimitive?.contentOrNull ?: throw Throwable("createRecordingObject - no result")
    }
}
