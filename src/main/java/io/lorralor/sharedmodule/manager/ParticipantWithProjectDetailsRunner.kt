/*
 * Used as the onComplete of ParticipantWithProjectDetailsLoader: invoking it looks up the
 * participant for the campaign id and passes it with the continuation, as a
 * ParticipantWithProjectDetailsResult, to Platform().runOnUiThread.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.model.KmmCampaignParticipant
import kotlin.coroutines.Continuation

class ParticipantWithProjectDetailsRunner(val campaignId: String, val continuation: Continuation<KmmCampaignParticipant>): () -> Unit {

    override fun invoke() {
        val participant = KmmThinkerDataManager.getParticipantWithCampaignId(campaignId)
        Platform().runOnUiThread(ParticipantWithProjectDetailsResult(continuation, participant))
    }
}
