package io.lorralor.sharedmodule.manager

import io.ktor.http.ContentType
import io.lorralor.android.apptest.RemoteAppTestJobStatusType
import io.lorralor.sharedmodule.model.KmmJob
import io.lorralor.sharedmodule.utils.KmmUploader
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

/**
 * The SDK's session with the SDK server when it runs in a game (KmmSystemType.TOY_SDK): it logs in with the game's
 * identity, keeps a connection that fetches the server's jobs and hands each to the action handler, reports each
 * job's status, and queues the in-app survey of an app-test event that a game's NX log matches.
 */
object KmmTOYManager {
    const val JOB_FETCH_INTERVAL_MILLIS = 3000L

    private var actionHandler: KmmActionHandler? = null
    private var connection: Job? = null

    fun setActionHandler(handler: KmmActionHandler) {
        actionHandler = handler
    }

    private fun identity(): Map<String, Any?> =
        mapOf("guid" to KmmIdentityManager.getNexon_guid(), "npToken" to KmmIdentityManager.getNexon_np_token())

    /** Logs in with the identity in KmmIdentityManager, keeps the login's data and connects for jobs. */
    fun login(completion: (Boolean, Any?) -> Unit) {
        KmmNetworkManager.scope.launch {
            try {
                val result = KmmNetworkManager.sdkCall<JsonObject>("/toyLogin", identity() + mapOf(
                    "serviceId" to KmmIdentityManager.getNexon_service_id(),
                    "os" to KmmIdentityManager.getNexon_os_type().name,
                    "platform" to KmmIdentityManager.getPlatform().name,
                ))
                KmmRemoteAppTestDataManager.initWithLoginResult(result)
                connect()
                completion(true, result)
            } catch (error: Throwable) {
                KmmIdentityManager.debugLog("lorralor: login failed : ${error.message}")
                completion(false, error)
            }
        }
    }

    private fun connect() {
        connection?.cancel()
        connection = KmmNetworkManager.scope.launch {
            while (isActive) {
                try {
                    KmmNetworkManager.sdkCall<List<KmmJob>>("/toyJobs", identity()).forEach { hand(it) }
                } catch (error: Throwable) {
                    KmmIdentityManager.debugLog("lorralor: jobs not fetched : ${error.message}")
                }
                delay(JOB_FETCH_INTERVAL_MILLIS)
            }
        }
    }

    private suspend fun hand(job: KmmJob) {
        val handler = actionHandler ?: return
        when (job.type) {
            "survey" -> handler.onSurvey(job)
            "screenCapture" -> handler.onScreenCapture(job)
            "alwaysOnRecording" -> handler.onAlwaysOnRecording(job)
            "recording" -> handler.onRecording(job) { path ->
                KmmNetworkManager.scope.launch {
                    try {
                        val file = File(path)
                        upload(job, file.name, file.readBytes(), "video/mp4")
                        edit(RemoteAppTestJobStatusType.COMPLETED, job, {}) { _, _ -> }
                    } catch (error: Throwable) {
                        KmmIdentityManager.debugLog("lorralor: recording not sent : ${error.message}")
                    }
                }
            }
            // The room that the streaming joins; NexonGSRTCManager streams into it.
            "streaming" -> KmmRemoteAppTestNetwork.callGetJanusRoomInfo(job.commandID ?: "") { _, _ -> }
        }
    }

    /** Uploads a job's file to the SDK server's storage and gives its URL. */
    suspend fun upload(job: KmmJob, fileName: String, bytes: ByteArray, mimeType: String): String =
        KmmUploader.upload(KmmIdentityManager.appTestServerUrl().trimEnd('/') + "/s3/jobs/${job.objectId}/$fileName", bytes, ContentType.parse(mimeType))

    /** Reports a job's status: onSuccess once the server has it, then completion with its answer or the failure. */
    fun edit(status: RemoteAppTestJobStatusType, job: KmmJob, onSuccess: () -> Unit, completion: (Any?, Throwable?) -> Unit) {
        KmmNetworkManager.scope.launch {
            try {
                val result = KmmNetworkManager.sdkCall<JsonObject>("/toyEditJob", identity() + mapOf("jobId" to job.objectId, "status" to status.name))
                onSuccess()
                completion(result, null)
            } catch (error: Throwable) {
                completion(null, error)
            }
        }
    }

    /** Stops fetching jobs until the next login. */
    fun disconnect() {
        connection?.cancel()
        connection = null
    }

    /** Ends the session: no more jobs, and the identity and the login's data are forgotten. */
    fun logout() {
        disconnect()
        KmmIdentityManager.resetNexonIdentity()
        KmmRemoteAppTestDataManager.reset()
    }

    /** Queues the in-app survey pack of the app-test event that this NX log matches, if any. */
    fun handleNXLog(type: String, data: String) {
        KmmRemoteAppTestDataManager.getValidNXLogEvent(type, data)?.surveyPack?.let {
            KmmRemoteAppTestDataManager.addInAppSurveyPackToQueue(it)
        }
    }
}
