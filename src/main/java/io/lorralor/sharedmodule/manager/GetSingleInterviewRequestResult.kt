/*
 * Calls the callback with the participant and interview request held in two Ref.ObjectRef holders,
 * always with a null error.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.model.KmmCampaignParticipant
import io.lorralor.sharedmodule.model.KmmInterviewRequest
import kotlin.jvm.internal.Ref

class GetSingleInterviewRequestResult(val callback: (participant: KmmCampaignParticipant?, request: KmmInterviewRequest?, error: Throwable?) -> Unit, val participant: Ref.ObjectRef<KmmCampaignParticipant>, val request: Ref.ObjectRef<KmmInterviewRequest>): () -> Unit {

    override fun invoke() {
        // Elements are read here, not at construction, so writes to the refs before invoke are the
        // values delivered.
        callback(participant.element, request.element, null)
    }
}
