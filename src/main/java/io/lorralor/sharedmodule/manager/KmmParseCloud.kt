package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.enum_.KmmParseResponseType
import io.lorralor.sharedmodule.model.KmmMobileUXTaskComplete
import io.lorralor.sharedmodule.model.KmmUser
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

/** Parse cloud functions that several parts call. */
object KmmParseCloud {
    @Serializable
    class _NEXONCashTransactions(val transactions: List<JsonObject>? = null)

    @Serializable
    class _NEXONCashBalance(val balance: Long = 0)

    @Serializable
    class _ApplicationPreCheck(val validApplication: Boolean = false)

    fun notNullParams(parameters: Map<String, Any?>): Map<String, Any> =
        parameters.entries.mapNotNull { (key, value) -> value?.let { key to it } }.toMap()

    fun printError(error: Throwable) {
        println("KmmParseCloud error: ${error.message}")
    }

    /** The users with those ids; the callback gets null when they can't be fetched. */
    suspend fun getUsersWithObjectIds(params: Map<String, List<String>>, callback: (List<KmmUser>?) -> Unit) {
        val users = try {
            val result = KmmNetworkManager.parseCloudKMM("getUsersWithObjectIds", params, KmmParseResponseType.JSON_ARRAY) as? JsonArray
            result?.let { KmmNetworkManager.json.decodeFromJsonElement<List<KmmUser>>(it) }
        } catch (error: Throwable) {
            printError(error)
            null
        }
        callback(users)
    }

    suspend fun applicationPreCheck(gigId: String): _ApplicationPreCheck {
        val result = KmmNetworkManager.parseCloudKMM("applicationPreCheck", mapOf("gigId" to gigId), KmmParseResponseType.JSON_OBJECT) as? JsonObject
        return result?.let { KmmNetworkManager.json.decodeFromJsonElement<_ApplicationPreCheck>(it) } ?: _ApplicationPreCheck()
    }

    suspend fun MobileUxTaskCompletion(
        mobileUxId: String?, mobileUxTaskId: String?, participantId: String?, sId: String?,
        startTime: Long, endTime: Long, isTaskCompletion: Boolean,
    ): KmmMobileUXTaskComplete? = completion(
        "MobileUxTaskCompletion",
        mapOf("mobileUxId" to mobileUxId, "mobileUxTaskId" to mobileUxTaskId, "participantId" to participantId, "sId" to sId,
            "startTime" to startTime, "endTime" to endTime, "isTaskCompletion" to isTaskCompletion)
    )

    suspend fun MobileUxCompletion(mobileUxId: String?, participantId: String?, sIdArr: List<String>?): KmmMobileUXTaskComplete? =
        completion("MobileUxCompletion", mapOf("mobileUxId" to mobileUxId, "participantId" to participantId, "sIdArr" to sIdArr))

    private suspend fun completion(function: String, params: Map<String, Any?>): KmmMobileUXTaskComplete? {
        val result = KmmNetworkManager.parseCloudKMM(function, notNullParams(params), KmmParseResponseType.JSON_OBJECT) as? JsonObject
        return result?.let { KmmNetworkManager.json.decodeFromJsonElement<KmmMobileUXTaskComplete>(it) }
    }
}
