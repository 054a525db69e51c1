/*
 * Fetches participant details for one campaign from a cloud function, stores each decoded entry in
 * KmmThinkerDataManager.mainData, then chains to fetching unloaded users with a runner that
 * carries the continuation.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.enum_.KmmParseResponseType
import io.lorralor.sharedmodule.model.KmmCampaignParticipant
import kotlin.coroutines.Continuation
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

class ParticipantWithProjectDetailsLoader(val campaignId: String, val continuation: Continuation<KmmCampaignParticipant>) {

    // Caches every returned participant detail by key, then loads missing users before resuming
    suspend fun execute() {
        // A response that is not a JsonObject fails the cast with ClassCastException.
        val response = KmmNetworkManager.parseCloudKMM(functionName = "getCampaignParticipantWithProjectDetails", params = KmmParseCloud.notNullParams(parameters = mapOf("campaignId" to campaignId)), KmmParseResponseType.JSON_OBJECT) as JsonObject
        response.entries.forEach {
            val detail = KmmNetworkManager.json.decodeFromJsonElement<KmmThinkerDataManager._ParticipantDetail>(it.value)
            // Created on the first entry only; an empty response leaves mainData as it was.
            KmmThinkerDataManager.mainData ?: run {
                KmmThinkerDataManager.mainData = mutableMapOf()
            }
            // An existing key is overwritten by the newer detail.
            KmmThinkerDataManager.mainData?.set(it.key, detail)
        }
        // The continuation is not resumed here.
        KmmThinkerDataManager.getUnFetchedUsersFromProjectsItems(null, onComplete = ParticipantWithProjectDetailsRunner(campaignId, continuation))
    }
}
