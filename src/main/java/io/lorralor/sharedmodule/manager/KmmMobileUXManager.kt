/*
 * Reports mobile UX progress to a backend and checks whether every task is done. Each reporting
 * call picks its path from KmmIdentityManager.getSystemType(). On APP it calls the matching
 * KmmParseCloud function directly. Otherwise it builds a named parameter map, passes it through
 * KmmParseCloud.notNullParams, sends it with KmmRemoteAppTestNetwork.routeCall under the cloud
 * function's name and decodes the reply from JSON.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.model.KmmMobileUX
import io.lorralor.sharedmodule.model.KmmMobileUXTaskComplete
import kotlinx.serialization.decodeFromString

object KmmMobileUXManager {
    /**
     * Compares counts only, not which ids are done, and a null side counts as zero: 3 tasks and 3
     * completed ids give true, 3 and 2 give false, and both null give true.
     */
    fun didCompletedAllMobileUXTasks(mobileUX: KmmMobileUX?, completion: KmmMobileUXTaskComplete?): Boolean {
        return (mobileUX?.tasks?.size ?: 0) == (completion?.completedTaskIds?.size ?: 0)
    }

    suspend fun mobileUXTaskCompletion(mobileUxId: String?, mobileUxTaskId: String?, participantId: String?, sId: String?,
                                       startTime: Long = 0, endTime: Long = 0, isTaskCompletion: Boolean = false,
                                       userCode: String?): KmmMobileUXTaskComplete? {
        return when (KmmIdentityManager.getSystemType()) {
            // The APP path never receives userCode, which only the routed path uses.
            KmmSystemType.APP -> { KmmParseCloud.MobileUxTaskCompletion(mobileUxId, mobileUxTaskId, participantId, sId, startTime, endTime, isTaskCompletion) }
            else -> {
                val json = KmmNetworkManager.getJson()
                // The keys must match the names the routed call expects. startTime and endTime
                // default to 0 when the caller omits them.
                val params = mapOf(
                    "mobileUxId" to mobileUxId,
                    "mobileUxTaskId" to mobileUxTaskId,
                    "participantId" to participantId,
                    "sId" to sId,
                    "startTime" to startTime,
                    "endTime" to endTime,
                    "isTaskCompletion" to isTaskCompletion
                )
                val notNullParams = KmmParseCloud.notNullParams(params)
                // The routed reply must be the JSON of a KmmMobileUXTaskComplete, otherwise the
                // decode throws.
                val response = KmmRemoteAppTestNetwork.routeCall("MobileUxTaskCompletion", notNullParams, userCode)
                json.decodeFromString<KmmMobileUXTaskComplete>(response) }
        }
    }

    suspend fun mobileUxCompletion(mobileUxId: String?, participantId: String?, sIdArr: List<String>?, userCode: String?): KmmMobileUXTaskComplete? {
        return when (KmmIdentityManager.getSystemType()) {
            KmmSystemType.APP -> { KmmParseCloud.MobileUxCompletion(mobileUxId, participantId, sIdArr) }
            else -> {
                val json = KmmNetworkManager.getJson()
                val params = mapOf(
                    "mobileUxId" to mobileUxId,
                    "participantId" to participantId,
                    "sIdArr" to sIdArr
                )
                val notNullParams = KmmParseCloud.notNullParams(params)
                // As with task completion, a reply that is not KmmMobileUXTaskComplete JSON makes
                // the decode below throw.
                val response = KmmRemoteAppTestNetwork.routeCall("MobileUxCompletion", notNullParams, userCode)
                json.decodeFromString<KmmMobileUXTaskComplete>(response) }
        }
    }

    /**
     * Always false, whatever the state.
     */
    fun shouldShowMobileUX(): Boolean = false
}
