package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.model.KmmCampaign
import io.lorralor.sharedmodule.model.KmmCampaignGig
import io.lorralor.sharedmodule.model.KmmCampaignParticipant
import io.lorralor.sharedmodule.model.KmmChatSession
import io.lorralor.sharedmodule.model.KmmInterviewRequest
import io.lorralor.sharedmodule.model.KmmInviteSetting
import io.lorralor.sharedmodule.model.KmmTaskApplication
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** Hands a value to its callback; the Runners post it to the UI thread. */
class UiCallbackResult<T>(val callback: (T, Throwable?) -> Unit, val value: T) : () -> Unit {
    override fun invoke() = callback(value, null)

}

typealias CreateChatSessionResult = UiCallbackResult<KmmChatSession?>
typealias GetChatSessionWithIdResult = UiCallbackResult<KmmChatSession?>
typealias GetChatSessionWithObjectIdResult = UiCallbackResult<KmmChatSession?>
typealias GetInterviewChatSessionResult = UiCallbackResult<KmmChatSession?>
typealias GetSingleChatSessionResult = UiCallbackResult<KmmChatSession?>
typealias GetMyChatSessionsResult = UiCallbackResult<List<KmmChatSession>?>
typealias FindGigsResult = UiCallbackResult<Map<String, List<KmmCampaignGig>>?>
typealias GetCampaignGigObjectResult = UiCallbackResult<KmmCampaignGig>
typealias GetInterviewRequestObjectResult = UiCallbackResult<KmmInterviewRequest?>
typealias GetInviteSettingObjectResult = UiCallbackResult<KmmInviteSetting?>
typealias GetMyTaskApplicationsResult = UiCallbackResult<List<KmmTaskApplication>?>
typealias KmmParseCloudSingleProjectRunnable = UiCallbackResult<KmmCampaign>

class GetMyProjectsDetailsResult(val callback: (Boolean?, Throwable?) -> Unit) : () -> Unit {
    override fun invoke() = callback(true, null)
}

/** Resumes the loader's caller with the participant, or with an error when there is none. */
class ParticipantWithProjectDetailsResult(
    val continuation: Continuation<KmmCampaignParticipant>,
    val participant: KmmCampaignParticipant?,
) : () -> Unit {
    override fun invoke() {
        if (participant != null) continuation.resume(participant)
        else continuation.resumeWithException(Throwable("The project details hold no participant"))
    }
}
