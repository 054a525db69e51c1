/*
 * Serializable models of the backend's objects, decoded from JSON by kotlinx.serialization. Almost
 * every property is nullable or has a default, so a missing key decodes to null, false, 0 or 400
 * instead of failing. Classes that extend KmmParseObject also carry objectId and the created and
 * updated dates, and their date fields decode through KmmParseDate's serializer. Objects nest by
 * reference: a participant holds its campaign and user, and an invite or gig holds a participant
 * or user in turn. Two methods read shared state from KmmThinkerDataManager, so what they return
 * follows that manager's current values.
 */
package io.lorralor.sharedmodule.model

import io.lorralor.sharedmodule.manager.KmmThinkerDataManager
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

/**
 * A user as the backend sends it; the two verified flags decode to false when the JSON lacks them.
 */
@Serializable
class KmmUser(
    val screenName: String? = null,
    val initialRole: String? = null,
    val bankInfo: Map<String, String>? = null,
    val connectedBank: KmmBankInfo? = null,
    val paypalEmail: String? = null,
    val amazonEmail: String? = null,
    val isPaypalEmailVerified: Boolean = false,
    val isAmazonEmailVerified: Boolean = false,
) : KmmParseObject() {
    /** The screen name as it was before the backend hashed it, when known. */
    fun getUnHashedScreenName(): String? = KmmThinkerDataManager.unHashedScreenNameDic?.get(screenName)
}

/**
 * Also serves as KmmUser.connectedBank and as KmmMyPayoutMethod.bankInfo.
 */
@Serializable
class KmmBankInfo(val name: String? = null, val code: String? = null) : KmmParseObject()

/** A way to be paid: PayPal, Amazon or a bank, and whether the user has set it up. */
class KmmMyPayoutMethod(val type: String) {
    /**
     * Not serialized: the constructor takes only the type, so these start false and null and are
     * set afterwards.
     */
    var completed: Boolean = false
    var accNumber: String? = null
    var recName: String? = null
    var bankInfo: KmmBankInfo? = null
}

@Serializable
class _TaskDetail(val name: String? = null, val localizedName: _LocalizedStrings? = null) {
    /**
     * Takes localizedName's choice (device locale, then English, then any entry), and falls back
     * to name when localizedName is absent or holds no strings.
     */
    fun getLocalizedTaskName(context: Any?): String? = localizedName?.getLocalizedString() ?: name
}

/**
 * Either list may be null when the campaign defines no tasks of that kind.
 */
@Serializable
class _CampaignTasks(val required: List<_TaskDetail>? = null, val optional: List<_TaskDetail>? = null)

@Serializable
class KmmCampaign(
    val name: String? = null,
    val localizedName: String? = null,
    val additionalFeature: List<String>? = null,
    val creator: KmmUser? = null,
    val tasks: _CampaignTasks? = null,
    val NDAType: String? = null,
    val requiredProfilePackList: List<String>? = null,
    val applicationProfileCheck: Boolean? = null,
) : KmmParseObject()

/**
 * Kept as a raw JsonElement so that a signature of any JSON shape decodes.
 */
@Serializable
class KmmCampaignParticipant(
    val campaign: KmmCampaign? = null,
    val user: KmmUser? = null,
    val features: List<String>? = null,
    val isSuspended: Boolean = false,
    val surveyCompleted: List<String>? = null,
    val announcementChecked: List<String>? = null,
    val signature: JsonElement? = null,
) : KmmParseObject()

@Serializable
class KmmChatObject(val text: String? = null) : KmmParseObject()

/**
 * startTime and endTime accept any of the three date forms KmmParseDate reads.
 */
@Serializable
class KmmInterviewRequest(
    val campaign: KmmCampaign? = null,
    val customers: List<String>? = null,
    val businesses: List<String>? = null,
    val moderators: List<String>? = null,
    val participants: List<String>? = null,
    val participantsStatus: Map<String, String>? = null,
    val startTime: KmmParseDate? = null,
    val endTime: KmmParseDate? = null,
    val status: String? = null,
) : KmmParseObject()

@Serializable
class KmmInviteSetting(
    val moderators: List<String>? = null,
    val creator: KmmUser? = null,
    val invitedParticipant: KmmCampaignParticipant? = null,
) : KmmParseObject()

/**
 * isInternal decodes to false when absent, and internalGigTargetUsers to null.
 */
@Serializable
class KmmCampaignGig(
    val title: String? = null,
    val user: KmmUser? = null,
    val internalGigTargetUsers: List<String>? = null,
    val isInternal: Boolean = false,
) : KmmParseObject()

@Serializable
class KmmInvitedUser(
    val campaign: KmmCampaign? = null,
    val participant: KmmCampaignParticipant? = null,
    val campaignGig: KmmCampaignGig? = null,
) : KmmParseObject()

@Serializable
class KmmTaskApplication(val campaignGig: KmmCampaignGig? = null) : KmmParseObject()

/** An announcement of a project. */
@Serializable
class KmmCampaignItem(
    val title: String? = null,
    val imageAssetIds: List<String>? = null,
    var attachedImageAssets: List<KmmImageAsset>? = null,
    val toParticipants: List<String>? = null,
    val isSuspended: Boolean = false,
    val isDeleted: Boolean = false,
    val isVisible: Boolean = true,
    val availableForAll: Boolean = true,
    val startAvailable: KmmParseDate? = null,
    val endAvailable: KmmParseDate? = null,
    val user: KmmUser? = null,
) : KmmParseObject()

@Serializable
class KmmImageAsset(val url: String? = null) : KmmParseObject()

@Serializable
class KmmConfig(val localizedLocale: List<String>? = null) : KmmParseObject()

@Serializable
class KmmScreenShot(val url: String? = null) : KmmParseObject()

/**
 * Tasks stay raw JsonElements, so each task's shape is read later by whoever consumes them.
 */
@Serializable
class KmmMobileUX(
    val tasks: List<JsonElement>? = null,
    val preSurvey: KmmSurveyPack? = null,
    val postSurvey: KmmSurveyPack? = null,
    val creator: KmmUser? = null,
) : KmmParseObject()

@Serializable
class KmmMobileUXTask(val name: String? = null) : KmmParseObject()

@Serializable
class KmmMobileUXTaskComplete(val completedTaskIds: List<String>? = null) : KmmParseObject()

/**
 * The locale check reads shared manager state on each call, so the answer can change when that
 * state does.
 */
@Serializable
class KmmProfilingQuestionPack(
    val name: String? = null,
    val localizedTitle: _LocalizedStrings? = null,
) : KmmParseObject() {
    /** With the user's locale localized, a pack is shown only when it has a title in that locale. */
    fun shouldShowAsProfilePack(): Boolean =
        !KmmThinkerDataManager.isMyLocaleLocalized() || !localizedTitle?.currentLocaleString.isNullOrBlank()
}

/**
 * epochUpdated is 0 when the JSON has no such key.
 */
@Serializable
class KmmProfilingQuestionPackCompletion(val epochUpdated: Long = 0) : KmmParseObject()

@Serializable
class KmmSurveyCompletion(val epochUpdated: Long = 0) : KmmParseObject()

/**
 * Both activation counts default to 0 when the rule omits them.
 */
@Serializable
class _TriggerRule(val type: String? = null, val activationSession: Int = 0, val activationTime: Int = 0)

@Serializable
class _RequiredSessionInfo(val endTime: Long = 0)

@Serializable
class _InstallationFileURL(val ios: String? = null, val android: String? = null)

@Serializable
class _StatusStringObject

/**
 * code defaults to 400 when the error JSON carries only a message.
 */
@Serializable
class _ParseError(val error: String? = null, val code: Int = 400)

/**
 * roomId is 0 and pin and serverUrl null when absent.
 */
@Serializable
class KmmJanusRoomInfo(val roomId: Long = 0, val pin: String? = null, val serverUrl: String? = null)

@Serializable
class KmmPushNotification(val title: String? = null, val body: String? = null, val type: String? = null, val objectId: String? = null)

/** One entry of a survey section's layout: the question or asset it shows, by id. */
@Serializable
class SectionLayout(val questionId: String? = null, val assetId: String? = null)
