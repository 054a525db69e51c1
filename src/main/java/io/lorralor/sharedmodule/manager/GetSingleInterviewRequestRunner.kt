/*
 * Invoking this runner passes a GetSingleInterviewRequestResult to Platform().runOnUiThread,
 * sharing the same two Ref.ObjectRef holders rather than their current elements, so the result
 * reads whatever they hold when it runs.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.model.KmmCampaignParticipant
import io.lorralor.sharedmodule.model.KmmInterviewRequest
import kotlin.jvm.internal.Ref

class GetSingleInterviewRequestRunner(val callback: (participant: KmmCampaignParticipant?, request: KmmInterviewRequest?, error: Throwable?) -> Unit, val participant: Ref.ObjectRef<KmmCampaignParticipant>, val request: Ref.ObjectRef<KmmInterviewRequest>): () -> Unit {

    override fun invoke() {
        Platform().runOnUiThread(GetSingleInterviewRequestResult(callback, participant, request))
    }
}
