/*
 * Holds the signed-in user's in-memory app data as one process-wide singleton: per-participant
 * project details, chat sessions and chat users, gigs and gig applications, profile packs,
 * announcement assets and screen names. Most reads go through mainData, a map from participant id
 * to _ParticipantDetail, and fall back to the historical participant and application lists and,
 * for some lookups, to the BYOU manager's current invited user. Most list fields are replaced by
 * filtered or extended copies, and updateItem and updateParticipant write the changed detail back
 * into mainData. The getUnFetched methods collect user ids, drop those already in chatUsers, ask
 * the cloud for the rest and then call the given callback. resetData clears the user-specific
 * state and then the identity manager's.
 */
package io.lorralor.sharedmodule.manager

import io.ktor.client.plugins.ClientRequestException
import io.lorralor.sharedmodule.KmmInterviewParser
import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.datetime.Clock
import io.lorralor.sharedmodule.enum_.KmmInterviewStatusType
import io.lorralor.sharedmodule.enum_.KmmParseResponseType
import io.lorralor.sharedmodule.enum_.KmmPlatformType
import io.lorralor.sharedmodule.model.KmmAppTestBuildSetting
import io.lorralor.sharedmodule.model.KmmCampaign
import io.lorralor.sharedmodule.model.KmmCampaignGig
import io.lorralor.sharedmodule.model.KmmCampaignItem
import io.lorralor.sharedmodule.model.KmmCampaignParticipant
import io.lorralor.sharedmodule.model.KmmChatSession
import io.lorralor.sharedmodule.model.KmmConfig
import io.lorralor.sharedmodule.model.KmmImageAsset
import io.lorralor.sharedmodule.model.KmmInterviewRequest
import io.lorralor.sharedmodule.model.KmmInviteSetting
import io.lorralor.sharedmodule.model.KmmInvitedUser
import io.lorralor.sharedmodule.model.KmmMobileUX
import io.lorralor.sharedmodule.model.KmmMobileUXTask
import io.lorralor.sharedmodule.model.KmmMobileUXTaskComplete
import io.lorralor.sharedmodule.model.KmmParseObject
import io.lorralor.sharedmodule.model.KmmProfilingQuestionPack
import io.lorralor.sharedmodule.model.KmmProfilingQuestionPackCompletion
import io.lorralor.sharedmodule.model.KmmScreenShot
import io.lorralor.sharedmodule.model.KmmSurveyCompletion
import io.lorralor.sharedmodule.model.KmmSurveyPack
import io.lorralor.sharedmodule.model.KmmTaskApplication
import io.lorralor.sharedmodule.model.KmmUser
import io.lorralor.sharedmodule.utils.KmmCommonUtil
import io.lorralor.sharedmodule.utils.KmmUtility

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * 🧠 THIKER DATA CONTROLLER
 */
object KmmThinkerDataManager {
    // Data Screen Names
    const val ANNOUNCEMENTS_KEY = "announcements"
    /**
     * Only getItems and _ParticipantDetail.updateItem handle this key; getItem and
     * getDetailItemsByType throw for it, and removeItem ignores it.
     */
    const val BUILD_SETTING_KEY = "buildSetting"
    const val MOBILE_UX_TASKS_KEY = "mobileUxTasks"
    const val MOBILE_UX_TASK_COMPLETION_KEY = "mobileUxTaskComplete"
    const val MOBILE_UX_KEY = "mobileUx"
    const val INTERVIEWS_KEY = "interviews"
    const val SURVEYS_KEY = "surveys"
    /**
     * Used only by _ParticipantDetail.updateItem, where it replaces the detail's participant; the
     * list lookups do not handle it.
     */
    const val PARTICIPANT_KEY = "participant"
    /**
     * Used only by _ParticipantDetail.updateItem, where it replaces the detail's campaign rather
     * than adding to a list.
     */
    const val CAMPAIGN_KEY = "campaign"
    const val INVITE_SETTINGS_KEY = "inviteSettings"
    const val VIDEO_DIARY_KEY = "videoDiary"
    // Data Objects
    var kmmConfig: KmmConfig? = null
    var myParticipant: KmmCampaignParticipant? = null
    var currentParticipant: KmmCampaignParticipant? = null
    /**
     * Only resetData touches this here, by clearing it.
     */
    private var invitedUser: KmmInvitedUser? = null
    /**
     * Fallback for getChatSession when a session is not in chatSessions. It is set only by
     * setCurrentInterviewChatSEssion, and resetData does not clear it.
     */
    private var currentInterviewChatSession: KmmChatSession? = null
    /**
     * Keyed by participant objectId. It stays null until assigned from outside, and while it is
     * null, updateParticipant and updateItem store nothing because they write through
     * mainData?.put.
     */
    var mainData: MutableMap<String, _ParticipantDetail>? = null
    var myTaskList: List<Any>? = null
    /**
     * addChatSession keeps at most one session per objectId. The order is the one set by
     * sortChatSessions, with later additions appended at the end.
     */
    var chatSessions: MutableList<KmmChatSession>? = null
    var myAnnouncementList: List<KmmCampaignItem>? = null
    var profileQuestionPacks: List<KmmParseObject>? = null
    /**
     * The JVM names keep the property's generated getter and setter from clashing with the
     * explicit getCompletedProfilePackIds and setCompletedProfilePackIds functions below, which
     * would otherwise have the same JVM signatures.
     */
    @get:JvmName("completedProfilePackIdsValue")
    @set:JvmName("completedProfilePackIdsValue")
    var completedProfilePackIds: List<String>? = null
    fun getCompletedProfilePackIds() = completedProfilePackIds
    fun setCompletedProfilePackIds(ids: List<String>?) { completedProfilePackIds = ids }
    /**
     * Keyed by user objectId. It never holds the signed-in user, because addChatUser skips that id
     * and getChatUser and isFetchedChatUser handle it separately.
     */
    var chatUsers: MutableMap<String, KmmUser>? = null
    /**
     * Merged by updateAnnouncementAssets, where an incoming key replaces the stored list for that
     * key.
     */
    var announcementImageAssets: Map<String, List<KmmImageAsset>>? = null
    var forumImageAssets: List<KmmImageAsset>? = null
    /**
     * Grown one key/value pair at a time by updateUnHashedScreeNames.
     */
    var unHashedScreenNameDic: Map<String, String>? = null
    // Nexon CASH reward
    var nexonCashTransactions: KmmParseCloud._NEXONCashTransactions? = null
    var nexonCashBalance: KmmParseCloud._NEXONCashBalance? = null
    // 📱 BYOU
    var sharedScreenShots: List<KmmScreenShot>? = null
    // Refresh Flag
    var forceRefreshHomeFragment = false
    var forceRefreshChatFragment = false
    var forceRefreshGigFragment = false
    var forceRefreshMainActivity = false
    // GIG New Hub
    var allGigData: Map<String, List<KmmCampaignGig>>? = null // keyed by gig group, e.g. "applied"
        private set
    /**
     * Deduplicated by addToAppliedGigs. It stays null until one of the gig-tracking calls creates
     * it, so didIApplied returns false before then.
     */
    private var appliedGigIds: MutableList<String>? = null // Keep Track of Applied Gig Objects
    /**
     * Searched by getGigWith and getUnFetchedCreatorsFromGigs. Setting it through
     * setHistoricalGigApplications also marks its gigs as applied.
     */
    private var historicalGigApplications: List<KmmTaskApplication>? = null
    /**
     * Fallback for participant and campaign lookups when mainData has no matching entry. The
     * setter stores an empty list in place of null.
     */
    private var historicalCampaignParticipants: List<KmmCampaignParticipant>? = null
    /** --------------------------------------------------- **/
    /** ---------------------- HELPER ---------------------- **/
    /** --------------------------------------------------- **/
    init {
        // Runs once, when the object is first accessed.
        KmmUtility.printLog("MTKThinker DataManager initialized")
    }
    /**
     * Returns survey, interview, mobile ux, etc. with GIVEN participant
     * @param participantId participant id
     * @param type the object item type
     */
    private fun getDetailItemsByType(participantId: String, type: String): List<Any>? {
        // Returns null both when mainData is unset and when the participant has no entry. An
        // unknown type, BUILD_SETTING_KEY included, throws only once an entry has been found.
        val detail = mainData?.get(participantId) ?: return null
        return when (type) {
            SURVEYS_KEY -> detail.surveys
            VIDEO_DIARY_KEY -> detail.videoDiary
            INTERVIEWS_KEY -> detail.interviews
            MOBILE_UX_KEY -> detail.mobileUx
            MOBILE_UX_TASKS_KEY -> detail.mobileUxTasks
            MOBILE_UX_TASK_COMPLETION_KEY -> detail.mobileUxTaskComplete
            ANNOUNCEMENTS_KEY -> detail.announcements
            INVITE_SETTINGS_KEY -> detail.inviteSettings
            else -> throw IllegalArgumentException("no type matched")
        }
    }
    /**
     * Creates the applied-id list if needed, then marks every gig in the list that has an
     * objectId. Null or empty input only creates the list.
     */
    private fun trackAppliedGigIds(list: List<KmmCampaignGig>?) {
        if (appliedGigIds == null) {
            appliedGigIds = mutableListOf()
        }
        if (!list.isNullOrEmpty()) {
            for (gig in list) {
                gig.objectId?.let {
                    addToAppliedGigs(it)
                }
            }
        }
    }
    /** --------------------------------------------------- **/
    /** ------------------- DATA METHODS ------------------- **/
    /** --------------------------------------------------- **/
    /**
     * getHistoricalGigApplications
     */
    fun getHistoricalGigApplications(): List<KmmTaskApplication> = historicalGigApplications ?: emptyList()
    /**
     * setHistoricalGigApplications
     */
    fun setHistoricalGigApplications(applications: List<KmmTaskApplication>?) {
        // Applications without a campaignGig are skipped when tracking. Passing null stores null
        // but still creates the applied-id list.
        historicalGigApplications = applications
        trackAppliedGigIds(applications?.mapNotNull { it.campaignGig })
    }
    /**
     * getHistoricalCampaignParticipants
     */
    fun getHistoricalCampaignParticipants(): List<Any>? = historicalCampaignParticipants
    /**
     * setHistoricalCampaignParticipants
     */
    fun setHistoricalCampaignParticipants(objects: List<KmmCampaignParticipant>?) {
        historicalCampaignParticipants = objects ?: emptyList()
    }
    /**
     * addChatSession
     */
    fun addChatSession(session: KmmChatSession) {
        // Drops any session with the same objectId before appending, so an updated session moves
        // to the end. A null list starts fresh. Example: [A, B] plus a new B gives [A, B'], then
        // adding C gives [A, B', C].
        chatSessions = chatSessions?.filter { it.objectId != session.objectId }?.toMutableList() ?: mutableListOf()
        chatSessions?.add(session)
    }
    /**
     * addChatUser
     */
    fun addChatUser(user: KmmUser) {
        // Users without an objectId, and the signed-in user, are ignored. An existing entry with
        // the same id is overwritten.
        val objectId = user.objectId ?: return
        if (objectId == KmmIdentityManager.myUserId) {
            return
        }
        chatUsers?.let {
            it[objectId] = user
        } ?: run {
            chatUsers = mutableMapOf(objectId to user)
        }
    }
    /**
     * addChatUsers
     */
    fun addChatUsers(users: List<KmmUser>?) {
        users?.let {
            for (user in users) {
                addChatUser(user)
            }
        }
    }
    /**
     * addSharedScreenShot
     */
    fun addSharedScreenShot(screenShot: KmmScreenShot?) {
        if (screenShot == null) return
        // Builds a new list with the screenshot appended; an identical screenshot added twice
        // appears twice.
        sharedScreenShots = if (sharedScreenShots != null) {
            sharedScreenShots?.plus(screenShot)
        } else {
            listOf(screenShot)
        }
    }
    /**
     * addToAppliedGigs
     */
    fun addToAppliedGigs(objectId: String?) {
        if (appliedGigIds == null) {
            appliedGigIds = mutableListOf()
        }
        objectId?.let {
            // distinct keeps the first occurrence, so adding an id that is already present leaves
            // the list's order and size unchanged.
            appliedGigIds = appliedGigIds?.plus(it)?.distinct()?.toMutableList()
        }
    }
    /**
     * announcementsNeedsAssets
     */
    suspend fun announcementsNeedsAssets(objects: List<KmmCampaignItem>): List<String> = withContext(Dispatchers.Default) {
        // Runs the same set comparison as getAnnouncementsNeedsAssets on the Default dispatcher
        // and resumes the caller with the ids.
        getAnnouncementsNeedsAssets(objects)
    }
    /**
     * checkIfGigIsRecommended
     */
    suspend fun checkIfGigIsRecommended(
        context: Any?,
        gigId: String?,
        isBYOU: Boolean,
        callback: (passCheck: Boolean) -> Unit,
    ) {
        // BYOU gigs, a missing gig id and the NEXON platform skip the server check and pass at
        // once.
        if (isBYOU || gigId == null || KmmIdentityManager.platform == KmmPlatformType.NEXON) {
            callback(true)
            return
        }
        // check
        try {
            // The server pre-check decides validity. If the call throws, the error is reported
            // through the error callback and the callback still receives true.
            val precheck = KmmParseCloud.applicationPreCheck(gigId)
            if (!precheck.validApplication) {
                // The invalid path switches to the Main dispatcher before handing the callback to
                // the dialog helper, which invokes it itself, so this branch does not call it
                // directly.
                withContext(Dispatchers.Main) {
                    showAppliedGigIsNotRecommended(context, callback)
                }
                return
            } else {
                callback(true)
            }
        } catch (e: Throwable) {
            KmmCommonUtil.invokeFirebaseErrorCallback(e)
            callback(true)
        }
    }
    /**
     * convertChatSession
     */
    fun convertChatSession(string: String?): KmmChatSession? {
        // Null input gives null. Decoding errors from the shared Json instance are not caught here
        // and reach the caller.
        string ?: return null
        return KmmNetworkManager.json.decodeFromString<KmmChatSession>(string)
    }
    /**
     * didIApplied
     */
    fun didIApplied(objectId: String): Boolean {
        // False when no gig tracking has run yet, because appliedGigIds is still null.
        return appliedGigIds?.contains(objectId) ?: false
    }
    /**
     * getAllParticipants
     */
    fun getAllParticipants(): List<KmmCampaignParticipant>? {
        val details = mainData ?: return null
        // One participant per mainData entry that has one, in map iteration order; null when
        // mainData is unset.
        return details.entries.mapNotNull { it.value.participant }
    }
    /**
     * getAllUsersFromAllInterviews
     */
    fun getAllUsersFromAllInterviews(): List<String> {
        // Gathers the customers and businesses of every interview, plus the moderators of every
        // invite setting, across all participants, then removes duplicates. An unset mainData
        // gives an empty list.
        val list: MutableList<String> = mutableListOf()
        val details = mainData
        if (details != null) {
            details.entries.forEach { entry ->
                entry.value.interviews?.forEach {
                    it.customers?.let { customers -> list += customers }
                    it.businesses?.let { businesses -> list += businesses }
                }
                entry.value.inviteSettings?.forEach {
                    list += it.moderators ?: emptyList()
                }
            }
        }
        return list.distinct()
    }
    /**
     * getAnnouncementsNeedsAssets
     */
    fun getAnnouncementsNeedsAssets(objects: List<KmmCampaignItem>?): List<String> {
        objects ?: return emptyList()
        val list = mutableListOf<String>()
        for (item in objects) {
            // An item needs assets when it lists image asset ids and its attached assets differ
            // from them as a set, checked in both directions. Example: ids [a, b] with attached
            // [a] needs assets, attached [a, b, c] also does, attached [b, a] does not. Null or
            // empty imageAssetIds never need assets.
            val needs = item.imageAssetIds?.takeIf { it.isNotEmpty() }?.let { assetIds ->
                item.attachedImageAssets?.map { it.objectId }.let {
                    !it.orEmpty().containsAll(assetIds) || !assetIds.containsAll(it.orEmpty())
                }
            } == true
            if (needs) {
                // Items without an objectId are left out even when they need assets.
                item.objectId?.let { list.add(it) }
            }
        }
        return list
    }
    /**
     * getAvailableAnnouncements
     */
    fun getAvailableAnnouncements(participantId: String): List<KmmCampaignItem> {
        // Null when the participant has no detail, which leads to an empty result.
        val list = getDetailItemsByType(participantId, ANNOUNCEMENTS_KEY)?.filterIsInstance<KmmCampaignItem>()
        // A suspended participant sees only announcements flagged as suspended, and these are kept
        // even if deleted or hidden.
        val isSuspended = getParticipant(participantId)?.isSuspended ?: false
        // Whatever passes the filter is sorted newest first by createdAt; items without createdAt
        // go last.
        return list?.filter {
            val checkIfMine = it.toParticipants?.contains(participantId) ?: false
            if (isSuspended) {
                // if it's suspended, show only suspended announcements regardless of deletion and visibility
                it.isSuspended
            } else {
                // if it's not suspended, show normal available announcements
                if (it.isDeleted || !it.isVisible) {
                    false
                } else {
                    // The announcement must be addressed to this participant or to everyone before
                    // its time window is checked.
                    val checkAvailable = checkIfMine || it.availableForAll
                    if (checkAvailable) {
                        val startEpoch = it.startAvailable?.epoch
                        val endEpoch = it.endAvailable?.epoch
                        val epochSeconds = Clock.System.now().epochSeconds
                        // Both bounds are inclusive, and a missing bound is open. Example: with
                        // start 100 and end 200, now values 100 through 200 pass and 201 fails;
                        // with only end 200, anything up to 200 passes; with neither bound it
                        // always passes.
                        if (startEpoch != null && endEpoch != null) { epochSeconds >= startEpoch && epochSeconds <= endEpoch }
                        else if (startEpoch != null) { epochSeconds >= startEpoch }
                        else endEpoch == null || epochSeconds <= endEpoch // "epochSeconds < endEpoch" is expired, "epochSeconds <= endEpoch" is available
                    } else {
                        false
                    }
                }
            }
        }?.sortedByDescending { it.createdAt?.epoch } ?: emptyList()
    }
    /**
     * getCampaign
     */
    fun getCampaign(campaignId: String?): KmmCampaign? {
        campaignId ?: return null
        // Checks every participant's campaign first and then the invited user's campaign; the
        // first match in map iteration order wins.
        mainData?.forEach { if (it.value.campaign?.objectId == campaignId) return it.value.campaign }
        KmmBYOUManager.getCurrentInvitedUser()?.campaign?.let {
            if (it.objectId == campaignId) return it
        }
        return null
    }
    /**
     * getCampaignObject
     */
    fun getCampaignObject(participantId: String?): KmmCampaign? {
        participantId ?: return null
        // Lookup order: the participant's own detail, then a historical participant with that id,
        // then the BYOU invited user when its participant id matches.
        mainData?.get(participantId)?.campaign?.let { return it }
        historicalCampaignParticipants?.let {
            for (participant in it) {
                if (participant.objectId == participantId) {
                    // A historical match without a campaign does not end the search; later entries
                    // and the invited user are still tried.
                    participant.campaign?.let { campaign -> return campaign }
                }
            }
        }
        if (KmmBYOUManager.getCurrentInvitedUser()?.participant?.objectId == participantId) {
            return KmmBYOUManager.getCurrentInvitedUser()?.campaign
        }
        return null
    }
    /**
     * getChatSession
     */
    fun getChatSession(sessionId: String): KmmChatSession? {
        // The cached list is checked before the preloaded interview session.
        val session = chatSessions?.firstOrNull { it.objectId == sessionId }
        if (session != null) return session
        // fallback to preloaded new interview
        if (currentInterviewChatSession?.objectId == sessionId) {
            return currentInterviewChatSession
        }
        return null
    }
    /**
     * getChatUser
     */
    fun getChatUser(userId: String?): KmmUser? {
        // Returns null whenever chatUsers is still null, even for the signed-in user. Otherwise
        // the signed-in user comes from the identity manager, not from chatUsers.
        if (userId == null || chatUsers == null) return null
        return if (KmmIdentityManager.myUserId == userId) {
            KmmIdentityManager.myKmmUser
        } else {
            chatUsers!![userId]
        }
    }
    /**
     * getGigWith
     */
    fun getGigWith(objectId: String): KmmCampaignGig? {
        // Searches the current gig groups first, then historical applications, then falls back to
        // the invited user's campaignGig if one exists.
        allGigData?.values?.forEach { gigs ->
            gigs.firstOrNull { g -> g.objectId == objectId }?.let { return it }
        }
        // Check Historical Gig
        historicalGigApplications?.forEach {
            if (it.campaignGig?.objectId == objectId) {
                return it.campaignGig
            }
        }
        KmmBYOUManager.getCurrentInvitedUser()?.campaignGig?.let {
            return it
        }
        return null
    }
    /**
     * getInterviews
     */
    fun getInterviews(participantId: String, type: KmmInterviewStatusType): List<KmmInterviewRequest> {
        // The literal "interviews" equals INTERVIEWS_KEY. Each interview's status is parsed for
        // this participant and the signed-in user, then grouped; only interviews whose group
        // equals type are kept, sorted by start time ascending. Without a signed-in user id, no
        // interview matches.
        return getItems(participantId, "interviews")?.filterIsInstance<KmmInterviewRequest>()?.filter {
            val status = KmmIdentityManager.myUserId?.let { myUserId ->
                KmmInterviewParser().parseInterviewStatus(it, participantId, myUserId)
            }
            val statusType = status?.let { s -> KmmInterviewParser().interviewStatusGroup(s) }
            statusType == type
        }?.sortedBy { it.startTime?.epoch } ?: emptyList()
    }
    /**
     * get Item
     */
    fun getItem(participantId: String?, objectId: String, type: String): Any? {
        // A null participantId finds no entry and returns null. Unlike getItems, this throws for
        // BUILD_SETTING_KEY.
        val detail = mainData?.get(participantId) ?: return null
        return when (type) {
            SURVEYS_KEY -> detail.surveys?.firstOrNull { it.objectId == objectId }
            VIDEO_DIARY_KEY -> detail.videoDiary?.firstOrNull { it.objectId == objectId }
            INTERVIEWS_KEY -> detail.interviews?.firstOrNull { it.objectId == objectId }
            MOBILE_UX_KEY -> detail.mobileUx?.firstOrNull { it.objectId == objectId }
            MOBILE_UX_TASKS_KEY -> detail.mobileUxTasks?.firstOrNull { it.objectId == objectId }
            MOBILE_UX_TASK_COMPLETION_KEY -> detail.mobileUxTaskComplete?.firstOrNull { it.objectId == objectId }
            ANNOUNCEMENTS_KEY -> detail.announcements?.firstOrNull { it.objectId == objectId }
            INVITE_SETTINGS_KEY -> detail.inviteSettings?.firstOrNull { it.objectId == objectId }
            else -> throw IllegalArgumentException("no type matched")
        }
    }
    /**
     * get Items
     * @param participantId
     * @param type any of the item type keys e.g SURVEYS_KEY
     */
    fun getItems(participantId: String, type: String): List<KmmParseObject>? {
        // Unlike getDetailItemsByType and getItem, this also accepts BUILD_SETTING_KEY. Other
        // unknown keys throw, but only once a detail has been found.
        val detail = mainData?.get(participantId) ?: return null
        return when(type) {
            SURVEYS_KEY -> detail.surveys
            VIDEO_DIARY_KEY -> detail.videoDiary
            INTERVIEWS_KEY -> detail.interviews
            MOBILE_UX_KEY -> detail.mobileUx
            MOBILE_UX_TASKS_KEY -> detail.mobileUxTasks
            MOBILE_UX_TASK_COMPLETION_KEY -> detail.mobileUxTaskComplete
            ANNOUNCEMENTS_KEY -> detail.announcements
            BUILD_SETTING_KEY -> detail.buildSetting
            INVITE_SETTINGS_KEY -> detail.inviteSettings
            else -> throw IllegalArgumentException("no type matched")
        }
    }
    /**
     * get getLocalizedTaskNamesFrom
     */
    fun getLocalizedTaskNamesFrom(context: Any?, campaign: KmmCampaign?): List<String> {
        // Required task names come before optional ones. Null or blank localized names are
        // dropped, and duplicates are kept.
        val list = mutableListOf<String?>()
        campaign?.tasks?.required?.forEach { detail -> detail.getLocalizedTaskName(context)?.takeIf { it.isNotBlank() }?.let { list.add(it)} }
        campaign?.tasks?.optional?.forEach { detail -> detail.getLocalizedTaskName(context)?.takeIf { it.isNotBlank() }?.let { list.add(it)} }
        return list.filterNotNull()
    }
    /**
     * get My Participants
     */
    fun getMyParticipantFromInterview(interview: KmmInterviewRequest?): KmmCampaignParticipant? {
        interview ?: return null
        var myParticipantId: String? = null
        // The first id in the interview's participants that belongs to a participant in mainData
        // is taken as mine.
        for (participant in interview.participants.orEmpty()) {
            // getAllParticipants is rebuilt for every interview participant id, so the work grows
            // with the size of both lists.
            if (getAllParticipants()?.map{ it.objectId }.orEmpty().contains(participant)) { // let me get my participantId from participant
                myParticipantId = participant
                break
            }
        }
        return getParticipant(myParticipantId)
    }
    /**
     * get My Participants Status
     */
    fun getMyParticipantStatus(interview: KmmInterviewRequest): String {
        // Defaults to "asked" both when the interview has no status map and when my participant
        // has no entry in it.
        val status = interview.participantsStatus ?: return "asked"
        val myParticipant = getMyParticipantFromInterview(interview)
        return status[myParticipant?.objectId] ?: "asked"
    }
    /**
     * getParticipant
     */
    fun getParticipant(participantId: String?): KmmCampaignParticipant? {
        // Current project data wins over the historical list for the same id.
        val detail = mainData?.get(participantId)
        return detail?.participant
            ?: historicalCampaignParticipants?.firstOrNull { it.objectId == participantId }
    }
    /**
     * getParticipantWithCampaignId
     */
    fun getParticipantWithCampaignId(id: String?): KmmCampaignParticipant? {
        id ?: return null
        // Current details are checked before historical participants, and the first campaign match
        // returns.
        mainData?.forEach { if (it.value.campaign?.objectId == id) return it.value.participant }
        historicalCampaignParticipants?.forEach { if (it.campaign?.objectId == id) return it }
        return null
    }
    /**
     * getSurveyItems
     */
    fun getSurveyItems(participantId: String, completed: Boolean): List<KmmSurveyPack> {
        // Starts from the participant's surveys, then appends each mobile UX's pre- and
        // post-survey so all are filtered together.
        var list = getDetailItemsByType(participantId, SURVEYS_KEY)?.filterIsInstance<KmmSurveyPack>()
            ?.toMutableList() ?: mutableListOf()
        // Add mobile ux surveys to the list of surveys, pre and post
        getItems(participantId, MOBILE_UX_KEY)?.filterIsInstance<KmmMobileUX>()?.forEach { mobileUX ->
            mobileUX.preSurvey?.let { list.add(it) }
            mobileUX.postSurvey?.let { list.add(it) }
        }
        // Keeps live, non-deleted surveys that are addressed to this participant or to everyone,
        // are not expired, and have already started. A missing start counts as 0, so it is treated
        // as already started.
        list = list.filter {
            val checkIfMine = it.toParticipants?.contains(participantId) ?: false
            if (it.isDeleted || !it.isLive) {
                false
            } else {
                val checkAvailable = checkIfMine || it.availableForAll
                checkAvailable && !KmmSurveyDataManager.checkSurveyExpired(it) && Clock.System.now().epochSeconds >= (it.startAvailable?.epoch ?: 0L)
            }
        }.toMutableList()
        // Completion is read from the participant's surveyCompleted ids. Both return paths sort by
        // start time ascending.
        val participant = getParticipant(participantId)
        val surveyCompleted = participant?.surveyCompleted
        if (surveyCompleted != null) {
            return list.filter {
                val isCompleted = surveyCompleted.contains(it.objectId!!)
                if (completed) isCompleted else !isCompleted
            }.sortedBy { it.startAvailable?.epoch }
        }
        // If survey completed is nil in participant, then just filter completed based on completed argument, if completed true return empty, else return all
        return if (completed) {
            emptyList()
        } else {
            list.sortedBy { it.startAvailable?.epoch }
        }
    }
    /**
     * getUnFetchedCreatorsFromGigs
     */
    suspend fun getUnFetchedCreatorsFromGigs(
        singleGig: KmmCampaignGig?,
        callback: () -> Unit,
    ) {
        // When the given gig has a creator id, only that creator is checked. Otherwise, including
        // a gig without a creator, the creators of all current and historical gigs are gathered.
        val creatorIds = mutableListOf<String>()
        val gigUserId = singleGig?.user?.objectId
        if (gigUserId != null) {
            creatorIds.add(gigUserId)
        } else {
            val gigs = mutableListOf<KmmCampaignGig>()
            allGigData?.values?.forEach {
                gigs.addAll(it)
            }
            historicalGigApplications?.mapNotNull { it.campaignGig }?.let { gigs.addAll(it) }
            gigs.forEach {
                it.user?.objectId?.let {
                    creatorIds.add(it)
                }
            }
        }
        // Skips ids already in chatUsers and the signed-in user's id. The callback runs after the
        // fetched users are stored, or at once when nothing is missing.
        val diffIds = creatorIds.distinct().filter { !isFetchedChatUser(it) }
        if (diffIds.isNotEmpty()) {
            KmmParseCloud.getUsersWithObjectIds(
                mapOf("objectIds" to diffIds),
                { users ->
                    addChatUsers(users)
                    callback()
                },
            )
        } else {
            callback()
        }
    }
    /**
     * getUnFetchedUsersFromChatSessions
     */
    suspend fun getUnFetchedUsersFromChatSessions(
        singleChatSession: KmmChatSession?,
        callback: () -> Unit,
    ) {
        // skip is set only when the single session has businesses, so a session with only
        // customers also pulls in ids from every cached session.
        var skip = false
        val list = mutableListOf<String>()
        // if singleChatSession is null, we'll be getting all chatSessions
        singleChatSession?.let {
            it.customers?.let {
                list.addAll(it)
            }
            it.businesses?.let {
                list.addAll(it)
                skip = true
            }
        }
        if (!skip) {
            chatSessions?.forEach {
                it.customers?.let {
                    list.addAll(it)
                }
                it.businesses?.let {
                    list.addAll(it)
                }
            }
        }
        // Same fetch-then-callback step as in getUnFetchedCreatorsFromGigs.
        val diffIds = list.distinct().filter { !isFetchedChatUser(it) }
        if (diffIds.isNotEmpty()) {
            KmmParseCloud.getUsersWithObjectIds(
                mapOf("objectIds" to diffIds),
                { users ->
                    addChatUsers(users)
                    callback()
                },
            )
        } else {
            callback()
        }
    }
    /**
     * getUnFetchedUsersFromInterview
     */
    suspend fun getUnFetchedUsersFromInterview(
        singleInterview: KmmInterviewRequest?,
        inviteSetting: KmmInviteSetting?,
        callback: () -> Unit,
    ) {
        // An interview with a moderators list, even an empty one, replaces the invite setting's
        // creator as the source of ids.
        var skip = false
        val list = mutableListOf<String>()
        // moderators of the single interview, otherwise the invite setting's creator
        singleInterview?.let {
            it.moderators?.let {
                list.addAll(it)
                skip = true
            }
        }
        if (!skip) {
            inviteSetting?.creator?.objectId?.let { list.add(it) }
        }
        val diffIds = list.distinct().filter { !isFetchedChatUser(it) }
        if (diffIds.isNotEmpty()) {
            KmmParseCloud.getUsersWithObjectIds(
                mapOf("objectIds" to diffIds),
                { users ->
                    addChatUsers(users)
                    callback()
                },
            )
        } else {
            callback()
        }
    }
    /**
     * get getUnFetchedUsersFromProjectsItems
     */
    suspend fun getUnFetchedUsersFromProjectsItems(singleProject: KmmCampaign?, onComplete: () -> Unit) {
        // A project with a creator id checks only that creator. Otherwise ids are gathered across
        // all projects from interview moderators and customers, invite-setting moderators,
        // announcement authors and mobile UX creators.
        val list = mutableListOf<String>()
        val creatorId = singleProject?.creator?.objectId
        if (singleProject != null && singleProject.creator != null && creatorId != null) {
            list.add(creatorId)
        } else {
            // get for all projects
            getWholeProjects()?.forEach {
                it.value.interviews?.forEach {
                    list.addAll(it.moderators.orEmpty())
                    list.addAll(it.customers.orEmpty())
                }
                it.value.inviteSettings?.forEach { list.addAll(it.moderators.orEmpty()) }
                it.value.announcements?.forEach {
                    it.user?.objectId?.let { list.add(it) }
                }
                it.value.mobileUx?.forEach { ux -> ux.creator?.objectId?.let { list.add(it) } }
            }
        }
        // Same fetch-then-callback step as the other getUnFetched methods, but this one calls
        // onComplete.
        val diffIds = list.distinct().filter { !isFetchedChatUser(it) }
        if (diffIds.isNotEmpty()) {
            KmmParseCloud.getUsersWithObjectIds(
                mapOf("objectIds" to diffIds),
                { users ->
                    addChatUsers(users)
                    onComplete()
                },
            )
        } else {
            onComplete()
        }
    }
    /**
     * getUnreadChatSessionCount
     */
    fun getUnreadChatSessionCount(): Int = chatSessions?.count { hasUnreadMessages(it) } ?: 0
    /**
     * getWholeProjects
     */
    fun getWholeProjects(): Map<String, _ParticipantDetail>? = mainData
    /**
     * handleSingleInviteSetting
     */
    fun handleSingleInviteSetting(inviteSetting: KmmInviteSetting?) {
        // The invited participant is stored first so that mainData has a detail for its id,
        // because updateItem stores nothing without one. Without an invitedParticipant, nothing
        // happens.
        inviteSetting ?: return
        val participant = inviteSetting.invitedParticipant ?: return
        updateParticipant(participant)
        updateItem(inviteSetting, participant.objectId, INVITE_SETTINGS_KEY)
    }
    /**
     * hasImageAssetsOnAnnouncements
     */
    fun hasImageAssetsOnAnnouncements(objects: List<KmmCampaignItem>?): Boolean {
        objects ?: return false
        // True when at least one announcement has a non-empty imageAssetIds list; null lists count
        // as having no assets.
        return objects.filter { it.imageAssetIds?.isEmpty() == false }.any()
    }
    /**
     * hasSignedProjectNDA
     */
    fun hasSignedProjectNDA(campaign: KmmCampaign?, participant: KmmCampaignParticipant?): Boolean {
        // With no campaign given, the participant's own campaign is tried, then getCampaignObject,
        // and if neither finds one the check passes. A campaign without NDAType passes; otherwise
        // the participant needs a signature.
        if (campaign == null && participant?.campaign != null) {
            return hasSignedProjectNDA(participant.campaign, participant)
        } else if (campaign == null) {
            return hasSignedProjectNDA(getCampaignObject(participant?.objectId) ?: return true, participant)
        }
        return campaign.NDAType == null || participant?.signature != null
    }
    /**
     * hasUnreadMessages
     */
    fun hasUnreadMessages(session: KmmChatSession): Boolean {
        // With no read map, any last message counts as unread, and a missing entry for me in the
        // map does the same. Otherwise the session is unread when my check time is earlier than
        // lastChatDate, which counts as 0 when missing. Example: checked at 500 with last chat at
        // 600 is unread; checked at 600 is read. Without a signed-in user, the session counts as
        // read.
        return if (session.lastChatCheck == null) { // if I haven't read any message in the current session
            session.lastChatObject != null // show message bage
        } else {
            val myUserId = KmmIdentityManager.myUserId ?: return false
            val lastChatDate = session.lastChatCheck
                ?.get(myUserId) ?: return session.lastChatObject != null
            lastChatDate < (session.lastChatDate?.epoch ?: 0L)
        }
    }
    /**
     * isActiveParticipant
     */
    fun isActiveParticipant(participant: KmmCampaignParticipant) =
        getAllParticipants()?.map { it.objectId }.orEmpty().contains(participant.objectId)
    /**
     * isFetchedChatUser
     */
    fun isFetchedChatUser(userId: String): Boolean {
        return if (userId == KmmIdentityManager.myUserId) {
            true // because myKmmUser is not counted as chatUsers
        } else {
            chatUsers?.get(userId) != null
        }
    }
    /**
     * isMyLocaleLocalized
     */
    fun isMyLocaleLocalized(): Boolean {
        val localizedLocale = kmmConfig?.localizedLocale
        // True only when kmmConfig has a localizedLocale that contains the platform's current
        // locale; a null config or value gives false.
        return localizedLocale != null && localizedLocale.contains(Platform().locale)
    }
    /**
     * nextProfileRedoDateInLong
     */
    @Throws(ClientRequestException::class, Throwable::class)
    suspend fun nextProfileRedoDateInLong(packId: String?, isNexon: Boolean): Long? {
        packId ?: return null
        return try {
            // The cloud function name follows the identity manager's platform, while the isNexon
            // argument separately chooses which completion type is decoded.
            val key = if (KmmIdentityManager.platform == KmmPlatformType.NEXON) {
                "getMyProfileSurveyCompletionObject"
            } else {
                "getMyProfileCompletionObject"
            }
            // A response that is not a JsonObject returns null.
            val response = KmmNetworkManager.parseCloudKMM(
                key,
                mapOf("packId" to packId),
                KmmParseResponseType.JSON_OBJECT,
            ) as? JsonObject ?: return null
            // The redo date is epochUpdated plus 29 days. Example: updated at 1,000,000 gives
            // 3,505,600. Any error, decoding included, is printed and reported and gives null.
            val result = if (isNexon) {
                KmmNetworkManager.json.decodeFromJsonElement<KmmSurveyCompletion>(response).epochUpdated
            } else {
                KmmNetworkManager.json.decodeFromJsonElement<KmmProfilingQuestionPackCompletion>(response).epochUpdated
            }
            // 29 days in seconds
            return result + 2505600
        } catch (e: Throwable) {
            e.printStackTrace()
            KmmCommonUtil.invokeFirebaseErrorCallback(e)
            null
        }
    }
    /**
     * profileCompletionRateFloat
     */
    fun profileCompletionRateFloat(): Float {
        // Ratio of completed to shown packs, and 0 when either list is null or empty. Example: 3
        // of 4 packs gives 0.75.
        profileQuestionPacks?.let {
            if (it.isEmpty()) return 0f
            completedProfilePackIds?.let {
                if (it.isEmpty()) return 0f
                return (it.size.toFloat() / profileQuestionPacks?.size!!.toFloat())
            }
        }
        return 0f
    }
    /**
     * profileCompletionRateInt
     */
    fun profileCompletionRateInt(): Int {
        // Multiplies by 100 before integer division, which truncates. Example: 2 of 3 packs gives
        // 200 / 3 = 66.
        profileQuestionPacks?.let {
            if (it.isEmpty()) return 0
            completedProfilePackIds?.let {
                if (it.isEmpty()) return 0
                return ((it.size) * 100 / profileQuestionPacks!!.size)
            }
        }
        return 0
    }
    /**
     * removeGig
     */
    fun removeGig(gigId: String?) {
        if (gigId == null) {
            return
        }
        // Removes the gig from every group but keeps groups that become empty as keys.
        // appliedGigIds is left unchanged.
        allGigData = allGigData?.mapValues {
            it.value.filter { it.objectId != gigId }
        }
    }
    /**
     * removeItem
     */
    fun removeItem(obj: KmmParseObject, participantId: String, type: String) {
        // Unknown types, BUILD_SETTING_KEY included, return without any change. The put stores the
        // same detail object that is already in the map.
        val detail = mainData?.get(participantId) ?: return
        when (type) {
            SURVEYS_KEY -> detail.surveys = detail.surveys?.filter { it.objectId != obj.objectId }
            VIDEO_DIARY_KEY -> detail.videoDiary = detail.videoDiary?.filter { it.objectId != obj.objectId }
            INTERVIEWS_KEY -> detail.interviews = detail.interviews?.filter { it.objectId != obj.objectId }
            MOBILE_UX_KEY -> detail.mobileUx = detail.mobileUx?.filter { it.objectId != obj.objectId }
            MOBILE_UX_TASKS_KEY -> detail.mobileUxTasks = detail.mobileUxTasks?.filter { it.objectId != obj.objectId }
            MOBILE_UX_TASK_COMPLETION_KEY -> detail.mobileUxTaskComplete = detail.mobileUxTaskComplete?.filter { it.objectId != obj.objectId }
            ANNOUNCEMENTS_KEY -> detail.announcements = detail.announcements?.filter { it.objectId != obj.objectId }
            INVITE_SETTINGS_KEY -> detail.inviteSettings = detail.inviteSettings?.filter { it.objectId != obj.objectId }
            else -> return
        }
        mainData?.put(participantId, detail)
    }
    /**
     * resetData
     */
    fun resetData() {
        // Clears user-specific state, then calls the identity manager's reset. kmmConfig,
        // currentParticipant, currentInterviewChatSession, announcementImageAssets,
        // forumImageAssets and unHashedScreenNameDic keep their values.
        mainData = null
        chatSessions = null
        chatUsers = null
        invitedUser = null
        myParticipant = null
        myTaskList = null
        myAnnouncementList = null
        forceRefreshHomeFragment = false
        forceRefreshChatFragment = false
        forceRefreshGigFragment = false
        forceRefreshMainActivity = false
        allGigData = null
        appliedGigIds = null
        historicalCampaignParticipants = null
        historicalGigApplications = null
        profileQuestionPacks = null
        completedProfilePackIds = null
        nexonCashTransactions = null
        nexonCashBalance = null
        sharedScreenShots = null
        KmmIdentityManager.resetData()
    }
    /**
     * setCurrentInterviewChatSEssion
     */
    fun setCurrentInterviewChatSEssion(session: KmmChatSession?) {
        // Null is ignored, so this cannot clear the preloaded session.
        session?.let { currentInterviewChatSession = it }
    }
    /**
     * setMyParticipantFrom
     */
    fun setMyParticipantFrom(participants: List<KmmCampaignParticipant>?) {
        participants?.let {
            for (participant in it) {
                // Every participant whose user is the signed-in user is stored through
                // updateParticipant, not only the first; myParticipant is not assigned here.
                if (participant.user?.objectId == KmmIdentityManager.myUserId) {
                    updateParticipant(participant)
                }
            }
        }
    }
    /**
     * setProfileQuestionPacks
     */
    fun setProfileQuestionPacks(packs: List<KmmParseObject>?, completed: List<String>?) {
        val completedIds = mutableListOf<String>()
        // Keeps only survey packs and profiling packs that report they should show as profile
        // packs. Completed ids are rebuilt from scratch for kept packs only. Example: P1 shown, P2
        // hidden, and completed [P1, P2] gives completedProfilePackIds [P1].
        profileQuestionPacks = packs?.filter {
            val shouldShow = when (it) {
                is KmmSurveyPack -> {
                    it.shouldShowAsProfilePack()
                }
                is KmmProfilingQuestionPack -> {
                    it.shouldShowAsProfilePack()
                }
                else -> false
            }
            if (shouldShow) {
                it.objectId?.let { objectId ->
                    if (completed?.contains(objectId) == true) {
                        completedIds.add(objectId)
                    }
                }
            }
            shouldShow
        }
        completedProfilePackIds = completedIds.toList()
    }
    /**
     * shouldShowAsInternalGig
     */
    fun shouldShowAsInternalGig(gig: KmmCampaignGig): Boolean {
        // True only when the gig is internal and its target list contains the signed-in user's id;
        // a null target list gives false.
        return gig.internalGigTargetUsers?.let {
            it.contains(KmmIdentityManager.myUserId) && gig.isInternal
        } ?: false
    }
    /**
     * sortChatSessions
     */
    fun sortChatSessions() {
        if (chatSessions.isNullOrEmpty()) return
        // Newest last message first; sessions without lastChatDate go to the end.
        chatSessions = chatSessions!!.sortedByDescending { it.lastChatDate?.epoch }.toMutableList()
    }
    /**
     * sortInterviewsByStartTime
     */
    fun sortInterviewsByStartTime(interviews: List<KmmInterviewRequest>?, descending: Boolean): List<KmmInterviewRequest>? {
        // Null or empty input is returned as is. A null startTime sorts first in ascending order
        // and last in descending order.
        if (interviews.isNullOrEmpty()) return interviews
        return if (descending) interviews.sortedByDescending { it.startTime?.epoch } else interviews.sortedBy { it.startTime?.epoch }
    }
    /**
     * sortParseObjectByCreatedAt
     */
    fun sortParseObjectByCreatedAt(objects: List<KmmParseObject>?, descending: Boolean): List<KmmParseObject>? {
        // Same rules as sortInterviewsByStartTime, using createdAt.
        if (objects.isNullOrEmpty()) return objects
        return if (descending) objects.sortedByDescending { it.createdAt?.epoch } else objects.sortedBy { it.createdAt?.epoch }
    }
    /**
     * sortSurveysByAvailableDate
     */
    fun sortSurveysByAvailableDate(surveys: List<KmmSurveyPack>?, descending: Boolean): List<KmmSurveyPack> {
        // Same ordering rules, but null input becomes an empty list.
        if (surveys.isNullOrEmpty()) return surveys ?: emptyList()
        return if (descending) surveys.sortedByDescending { it.startAvailable?.epoch } else surveys.sortedBy { it.startAvailable?.epoch }
    }
    /**
     * uncheckedAnnouncementsCount
     */
    fun uncheckedAnnouncementsCount(pId: String): Int {
        // Counts available announcements not listed in the participant's announcementChecked. A
        // missing participant or checked list counts all of them.
        val participant = getParticipant(pId)
        var count = 0
        getAvailableAnnouncements(pId).forEach {
            val notCheckedYet = participant?.announcementChecked?.contains(it.objectId!!) != true
            if (notCheckedYet) {
                count++
            }
        }
        return count
    }
    /**
     * updateAllGigs
     */
    fun updateAllGigs(gigMap: Map<String, List<KmmCampaignGig>>) {
        // Replaces all groups, then marks every gig in the "applied" group as applied. Earlier
        // applied ids are kept, so this only ever adds ids.
        allGigData = gigMap
        if (appliedGigIds == null) {
            appliedGigIds = mutableListOf()
        }
        if (!allGigData.isNullOrEmpty()) {
            trackAppliedGigIds(allGigData!!["applied"])
        }
    }
    /**
     * updateAnnouncementAssets
     */
    fun updateAnnouncementAssets(assetDic: Map<String, List<KmmImageAsset>>?) {
        if (assetDic.isNullOrEmpty()) return
        // Incoming keys are added, or replace the stored lists for matching keys; null or empty
        // input returns before anything changes.
        announcementImageAssets = announcementImageAssets?.toMutableMap() ?: mutableMapOf()
        announcementImageAssets = announcementImageAssets?.plus(assetDic)?.toMap() ?: mutableMapOf()
    }
    /**
     * updateChatSessionsWithNewObject
     */
    fun updateChatSessionsWithNewObject(session: KmmChatSession) {
        // Behaves like addChatSession: an existing session with the same id is replaced and the
        // new one goes to the end.
        addChatSession(session)
    }
    /**
     * updateCompletedProfilePack
     */
    fun updateCompletedProfilePack(packId: String) {
        // Only ids of shown profile packs are accepted, and each is added once, so repeating the
        // call for the same id changes nothing.
        val allIds = profileQuestionPacks?.map { it.objectId!! }.orEmpty()
        if (allIds.contains(packId)) {
            completedProfilePackIds = if (completedProfilePackIds != null) {
                val collect = completedProfilePackIds.orEmpty().toMutableList()
                if (completedProfilePackIds?.contains(packId) == false) {
                    collect.add(packId)
                }
                collect.toList()
            } else {
                listOf(packId)
            }
        }
    }
    /**
     * updateItem
     */
    fun updateItem(obj: Any, participantId: String?, type: String) {
        // Needs an existing detail for the participant. An obj that is not a KmmParseObject
        // becomes null and is ignored by the detail's updateItem.
        participantId ?: return
        val detail = mainData?.get(participantId) ?: return
        detail.updateItem(type, obj as? KmmParseObject)
        mainData?.put(participantId, detail)
    }
    /**
     * updateParticipant
     */
    fun updateParticipant(participant: KmmCampaignParticipant?) {
        // Replaces the participant in an existing detail, or starts a new detail that holds only
        // the participant. With mainData null, nothing is stored.
        participant ?: return
        val participantId = participant.objectId ?: return
        val detail = mainData?.get(participantId)
        if (detail != null) {
            detail.updateParticipant(participant)
            mainData?.put(participantId, detail)
        } else {
            mainData?.put(participantId, _ParticipantDetail(participant = participant))
        }
    }
    /**
     * updateUnHashedScreeNames
     */
    fun updateUnHashedScreeNames(map: Map<String, String>?) {
        // Expects "key" and "value" entries and adds that one pair, replacing an older value for
        // the same key; other entries in the map are ignored.
        val key = map?.get("key")
        val value = map?.get("value")
        if (map.isNullOrEmpty() || key == null || value == null) return
        unHashedScreenNameDic = unHashedScreenNameDic?.toMutableMap() ?: mutableMapOf()
        unHashedScreenNameDic = unHashedScreenNameDic?.plus(key to value)?.toMap() ?: mutableMapOf()
    }
    /**
     * updatedDeviceInfo
     */
    fun updatedDeviceInfo(original: List<Map<String, String>>?, newInfo: Map<String, String>?): List<Map<String, String>>? {
        // Returns the new list, or null when newInfo is null or nothing changes. With entries as
        // device/carrier/os, example: original [A/x/1, B/y/1] and new B/y/2 gives [B/y/2, A/x/1];
        // new B/z/1 gives [B/z/1, A/x/1, B/y/1]; new A/x/1 gives null; new B/y/1 gives [B/y/1,
        // A/x/1].
        newInfo ?: return null
        // Entries are matched by device name; a changed carrier is added as a new entry,
        // a changed os replaces the old entry
        val find = original?.filter { map -> map["device"] == newInfo["device"] }?.let { found ->
            // An entry of the same carrier is preferred, so it is the one compared below.
            found.firstOrNull { it["carrier"] == newInfo["carrier"] } ?: found.firstOrNull()
        }
        // i is only used to tell whether the matching entry is already first.
        val i = find?.let { original.indexOf(it) } ?: 0
        val list = original?.toMutableList() ?: mutableListOf()
        var carrierDiff = false
        var osDiff = false
        if (find != null) {
            carrierDiff = newInfo["carrier"] != find["carrier"]
            osDiff = newInfo["os"] != find["os"]
        }
        if (find == null || carrierDiff) {
            // New device, so add new device, carrier, os info to the first index of the list
        } else if (!osDiff) {
            // Same device, carrier and os: nothing changes unless the entry has to move to the front
            if (i != 0) {
                // let's move this one to the first position
                list.removeAll { it.hashCode() == find.hashCode() }
            } else {
                // Null tells the caller that the stored list is already up to date.
                return null
            }
        } else {
            // Old device, carrier but new os, so remove old os item in list, and put this updated os at 0 position
            list.removeAll { it.hashCode() == find.hashCode() }
            // add at the last part of this method
        }
        // add new or updated os to the top of the list
        list.add(0, newInfo)
        return list.toList() // Updated as new device, carrier, os
    }
    /**
     * 🧠 THINKER
     */
    @Serializable
    data class _ParticipantDetail(
        var campaign: KmmCampaign? = null,
        var participant: KmmCampaignParticipant? = null,
        var buildSetting: List<KmmAppTestBuildSetting>? = null,
        var mobileUx: List<KmmMobileUX>? = null,
        var mobileUxTasks: List<KmmMobileUXTask>? = null,
        var mobileUxTaskComplete: List<KmmMobileUXTaskComplete>? = null,
        var inviteSettings: List<KmmInviteSetting>? = null,
        var interviews: List<KmmInterviewRequest>? = null,
        var surveys: List<KmmSurveyPack>? = null,
        var announcements: List<KmmCampaignItem>? = null,
        var videoDiary: List<KmmParseObject>? = null,
    ) {
        /**
         * For list types, any item with the same objectId is removed and the new one is appended
         * at the end, or a one-item list is started. Campaign and participant are simply replaced.
         * An item whose class does not match the type throws ClassCastException, and unknown types
         * are ignored.
         */
        fun updateItem(type: String?, item: KmmParseObject?) {
            // updating should remove existing item and add the new
            item ?: return
            type ?: return
            when (type) {
                SURVEYS_KEY -> {
                    surveys = if (surveys == null) {
                        listOf(item as KmmSurveyPack)
                    } else {
                        surveys?.filter { it.objectId != item.objectId }?.plus(item as KmmSurveyPack)
                    }
                }
                VIDEO_DIARY_KEY -> {
                    videoDiary = if (videoDiary == null) {
                        listOf(item)
                    } else {
                        videoDiary?.filter { it.objectId != item.objectId }?.plus(item)
                    }
                }
                INTERVIEWS_KEY -> {
                    interviews = if (interviews == null) {
                        listOf(item as KmmInterviewRequest)
                    } else {
                        interviews?.filter { it.objectId != item.objectId }?.plus(item as KmmInterviewRequest)
                    }
                }
                MOBILE_UX_KEY -> {
                    mobileUx = if (mobileUx == null) {
                        listOf(item as KmmMobileUX)
                    } else {
                        mobileUx?.filter { it.objectId != item.objectId }?.plus(item as KmmMobileUX)
                    }
                }
                CAMPAIGN_KEY -> {
                    campaign = item as KmmCampaign
                }
                MOBILE_UX_TASKS_KEY -> {
                    mobileUxTasks = if (mobileUxTasks == null) {
                        listOf(item as KmmMobileUXTask)
                    } else {
                        mobileUxTasks?.filter { it.objectId != item.objectId }?.plus(item as KmmMobileUXTask)
                    }
                }
                MOBILE_UX_TASK_COMPLETION_KEY -> {
                    mobileUxTaskComplete = if (mobileUxTaskComplete == null) {
                        listOf(item as KmmMobileUXTaskComplete)
                    } else {
                        mobileUxTaskComplete?.filter { it.objectId != item.objectId }?.plus(item as KmmMobileUXTaskComplete)
                    }
                }
                ANNOUNCEMENTS_KEY -> {
                    announcements = if (announcements == null) {
                        listOf(item as KmmCampaignItem)
                    } else {
                        announcements?.filter { it.objectId != item.objectId }?.plus(item as KmmCampaignItem)
                    }
                }
                BUILD_SETTING_KEY -> {
                    buildSetting = if (buildSetting == null) {
                        listOf(item as KmmAppTestBuildSetting)
                    } else {
                        buildSetting?.filter { it.objectId != item.objectId }?.plus(item as KmmAppTestBuildSetting)
                    }
                }
                PARTICIPANT_KEY -> {
                    participant = item as KmmCampaignParticipant
                }
                INVITE_SETTINGS_KEY -> {
                    inviteSettings = if (inviteSettings == null) {
                        listOf(item as KmmInviteSetting)
                    } else {
                        inviteSettings?.filter { it.objectId != item.objectId }?.plus(item as KmmInviteSetting)
                    }
                }
            }
        }
        fun updateParticipant(cParticipant: KmmCampaignParticipant?) {
            participant = cParticipant
        }
    }
    /** --------------------------------------------------- **/
    /** ---------------------- DIALOG ---------------------- **/
    /** --------------------------------------------------- **/
    private fun showAppliedGigIsNotRecommended(context: Any?, callback: (passCheck: Boolean) -> Unit) {
        callback(true)
    }
}
