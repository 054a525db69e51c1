/*
 * Decodes a log-in response JSON object into mutable settings and identity fields, reading each
 * field from its own key through KmmNetworkManager.json. All decoding happens once in init, which
 * also hands the decoded participant and user id to KmmIdentityManager, then lets
 * KmmRemoteAppTestDataManager override two flags. The accessor methods give index and count access
 * to the two survey pack lists, returning null or zero when a list is missing or an index is past
 * its end.
 */
package io.lorralor.sharedmodule.model

import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.manager.KmmNetworkManager
import io.lorralor.sharedmodule.manager.KmmRemoteAppTestDataManager
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

/**
 * Only data is a constructor property, so the generated equals, hashCode and copy compare and
 * carry just the raw JSON, not the decoded fields declared in the body.
 */
data class LogInData(val data: JsonObject?) {
    var isInternalTester: Boolean = false
    var hideHoverButton: Boolean = false
    var isScreenCaptureAllowed: Boolean = false
    var isScreenStreamAllowed: Boolean = false
    var isMicrophoneAllowed: Boolean = false
    var isCameraStreamAllowed: Boolean = false
    var forceBlockScreenRecording: Boolean = false
    var allowUserToDeclineRecording: Boolean = false
    var blockEmulator: Boolean = false
    var isTouchpointAllowed: Boolean = false
    var sessionCount: Long = 0L
    /**
     * Stays 120 unless the response carries defaultStreamLengthMin.
     */
    var defaultStreamLengthMin: Long = 120L
    var totalSessionTime: Long = 0L
    var iOSMinimumTestBuildNumber: Int = 0
    var androidMinimumTestBuildNumber: Int = 0
    var mobileUX: KmmMobileUX? = null
    var mobileUXCompletion: KmmMobileUXTaskComplete? = null
    var updatedParticipant: KmmCampaignParticipant? = null
    var gateType: String? = null
    var sessionBasedSurveyPacks: List<KmmSurveyPack>? = null
    var timeBasedSurveyPacks: List<KmmSurveyPack>? = null
    var permissions: List<String>? = null
    var participantId: String? = null
    var userId: String? = null
    var campaignId: String? = null
    var taskDeepLink: String? = null
    var announcementDeepLink: String? = null
    var screenName: String? = null
    var campaignName: String? = null
    var nxlogEvents: List<KmmAppTestNXLogEvent>? = null
    var statusResult: _StatusResult? = null
    
    init {
        // A missing key or null data leaves the default on the right of the elvis operator; a
        // present key whose value cannot decode as the requested type makes decodeFromJsonElement
        // throw out of the constructor.
        this.isInternalTester = data?.get("isInternalTester")?.let { KmmNetworkManager.json.decodeFromJsonElement<Boolean>(it) } ?: false
        this.hideHoverButton = data?.get("hideHoverButton")?.let { KmmNetworkManager.json.decodeFromJsonElement<Boolean>(it) } ?: false
        this.isScreenCaptureAllowed = data?.get("isScreenCaptureAllowed")?.let { KmmNetworkManager.json.decodeFromJsonElement<Boolean>(it) } ?: false
        this.isScreenStreamAllowed = data?.get("isScreenStreamAllowed")?.let { KmmNetworkManager.json.decodeFromJsonElement<Boolean>(it) } ?: false
        this.isMicrophoneAllowed = data?.get("isMicrophoneAllowed")?.let { KmmNetworkManager.json.decodeFromJsonElement<Boolean>(it) } ?: false
        this.isCameraStreamAllowed = data?.get("isCameraStreamAllowed")?.let { KmmNetworkManager.json.decodeFromJsonElement<Boolean>(it) } ?: false
        this.forceBlockScreenRecording = data?.get("forceBlockScreenRecording")?.let { KmmNetworkManager.json.decodeFromJsonElement<Boolean>(it) } ?: false
        this.allowUserToDeclineRecording = data?.get("allowUserToDeclineRecording")?.let { KmmNetworkManager.json.decodeFromJsonElement<Boolean>(it) } ?: false
        this.blockEmulator = data?.get("blockEmulator")?.let { KmmNetworkManager.json.decodeFromJsonElement<Boolean>(it) } ?: false
        this.isTouchpointAllowed = data?.get("isTouchpointAllowed")?.let { KmmNetworkManager.json.decodeFromJsonElement<Boolean>(it) } ?: false
        this.sessionCount = data?.get("sessionCount")?.let { KmmNetworkManager.json.decodeFromJsonElement<Long>(it) } ?: 0L
        this.defaultStreamLengthMin = data?.get("defaultStreamLengthMin")?.let { KmmNetworkManager.json.decodeFromJsonElement<Long>(it) } ?: 120L
        this.totalSessionTime = data?.get("totalSessionTime")?.let { KmmNetworkManager.json.decodeFromJsonElement<Long>(it) } ?: 0L
        // Expects an object keyed by platform, e.g. {"ios": 40, "android": 12} sets 40 and 12; a
        // platform key left out gives 0, and a missing object keeps both at their initial 0.
        data?.get("minimumTestBuildNumber")?.let {
            val map = KmmNetworkManager.json.decodeFromJsonElement<Map<String, Int>>(it)
            this.iOSMinimumTestBuildNumber = map["ios"] ?: 0
            this.androidMinimumTestBuildNumber = map["android"] ?: 0
        }
        // The as? JsonObject cast turns a value of any other shape, such as a string or JSON null,
        // into a null field instead of a decoding error.
        this.mobileUX = (data?.get("mobileUX") as? JsonObject)?.let { KmmNetworkManager.json.decodeFromJsonElement<KmmMobileUX>(it) }
        this.mobileUXCompletion = (data?.get("mobileUXCompletion") as? JsonObject)?.let { KmmNetworkManager.json.decodeFromJsonElement<KmmMobileUXTaskComplete>(it) }
        this.updatedParticipant = (data?.get("updatedParticipant") as? JsonObject)?.let { KmmNetworkManager.json.decodeFromJsonElement<KmmCampaignParticipant>(it) }
        this.gateType = data?.get("gateType")?.let { KmmNetworkManager.json.decodeFromJsonElement<String>(it) }
        // Placed after updatedParticipant is decoded so the identity manager receives the same
        // value; when the key is absent it is passed null.
        KmmIdentityManager.setParticipant(participant = this.updatedParticipant)
        // A value that is not a JSON array leaves the list null, which the accessors below treat
        // as empty; a single malformed element throws for the whole response.
        this.sessionBasedSurveyPacks = (data?.get("sessionBasedSurveyPacks") as? JsonArray)?.mapNotNull { KmmNetworkManager.json.decodeFromJsonElement<KmmSurveyPack>(it) }
        this.timeBasedSurveyPacks = (data?.get("timeBasedSurveyPacks") as? JsonArray)?.mapNotNull { KmmNetworkManager.json.decodeFromJsonElement<KmmSurveyPack>(it) }
        this.permissions = (data?.get("permissions") as? JsonArray)?.map { KmmNetworkManager.json.decodeFromJsonElement<String>(it) }
        this.participantId = data?.get("participantId")?.let { KmmNetworkManager.json.decodeFromJsonElement<String>(it) }
        this.userId = data?.get("userId")?.let { KmmNetworkManager.json.decodeFromJsonElement<String>(it) }
        this.campaignId = data?.get("campaignId")?.let { KmmNetworkManager.json.decodeFromJsonElement<String>(it) }
        // Called after userId is decoded and receives null when the key is absent.
        KmmIdentityManager.setUserId(userId = this.userId)
        this.taskDeepLink = data?.get("taskDeepLink")?.let { KmmNetworkManager.json.decodeFromJsonElement<String>(it) }
        this.announcementDeepLink = data?.get("announcementDeepLink")?.let { KmmNetworkManager.json.decodeFromJsonElement<String>(it) }
        this.screenName = data?.get("screenName")?.let { KmmNetworkManager.json.decodeFromJsonElement<String>(it) }
        this.campaignName = data?.get("campaignName")?.let { KmmNetworkManager.json.decodeFromJsonElement<String>(it) }
        this.nxlogEvents = (data?.get("nxlogEvents") as? JsonArray)?.mapNotNull { KmmNetworkManager.json.decodeFromJsonElement<KmmAppTestNXLogEvent>(it) }
        this.statusResult = data?.get("statusResult")?.let { KmmNetworkManager.json.decodeFromJsonElement<_StatusResult>(it) }
        
        // Remote test settings override the values sent by the server
        KmmRemoteAppTestDataManager.forceStream?.let { this.isScreenStreamAllowed = it }
        // These overrides run after every server value is read, so a non-null remote value wins,
        // e.g. forceHideHover true sets hideHoverButton even when the server sent false; a null
        // remote value keeps the server's.
        KmmRemoteAppTestDataManager.forceHideHover?.let { this.hideHoverButton = it }
    }
    
    /**
     * The takeIf check keeps get from running past the end: with three packs, index 3 returns
     * null.
     */
    fun getSessionBasedSurveyPackAtIndex(index: Int): KmmSurveyPack? {
        return this.sessionBasedSurveyPacks?.takeIf { it.count() > index }?.get(index)
    }
    
    /**
     * Returns 0 for a missing list, so callers can loop from 0 until this count and fetch each
     * pack with the getter above.
     */
    fun getSessionBasedSurveyPacksCount(): Int {
        return this.sessionBasedSurveyPacks?.count() ?: 0
    }
    
    /**
     * Same bounds check as the session-based getter: an index at or past the count, or a missing
     * list, yields null.
     */
    fun getTimeBasedSurveyPackAtIndex(index: Int): KmmSurveyPack? {
        return this.timeBasedSurveyPacks?.takeIf { it.count() > index }?.get(index)
    }
    
    /**
     * Gives 0 when timeBasedSurveyPacks was absent or not an array.
     */
    fun getTimeBasedSurveyPacksCount(): Int {
        return this.timeBasedSurveyPacks?.count() ?: 0
    }
}
