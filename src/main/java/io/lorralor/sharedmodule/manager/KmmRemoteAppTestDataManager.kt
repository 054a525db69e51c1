/*
 * Holds the in-memory state of one logged-in app-test session and picks the next in-app survey
 * pack to show. initWithLoginResult or initWithIdentityManage must run first: until loginData
 * exists, packs added to the time and session queues are dropped and the login clock is unset.
 * Packs are filed by trigger type, picked in the order event, session, time, and removed by
 * objectId.
 */
package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.datetime.Clock
import io.lorralor.sharedmodule.enum_.KmmAppTestAuthMethod
import io.lorralor.sharedmodule.model.KmmAppTestNXLogEvent
import io.lorralor.sharedmodule.model.KmmJanusRoomInfo
import io.lorralor.sharedmodule.model.KmmNXLogModel
import io.lorralor.sharedmodule.model.KmmSurveyPack
import io.lorralor.sharedmodule.model.LogInData
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object KmmRemoteAppTestDataManager {

    var loginData: LogInData? = null
        private set

    private var eventBasedPack: KmmSurveyPack? = null
    var currentEventBasedPack: KmmSurveyPack?
        get() = eventBasedPack
        set(value) { eventBasedPack = value }

    /**
     * Set at each login and subtracted from now to get the minutes spent in this session.
     */
    private var loginEpochSeconds: Long = 0L

    var janusRoomInfo: KmmJanusRoomInfo? = null

    var mobileUXId: String? = null
    var currentBuildNumber: Int = 0

    var forceStream: Boolean? = null
    var forceHideHover: Boolean? = null

    var campaignId: String? = null
    var authMethod : KmmAppTestAuthMethod = KmmAppTestAuthMethod.USER_CODE

    /**
     * Routes a pack by its trigger type; other types and a null pack or rule are ignored. Time and
     * session packs go to the front of their list, and distinct keeps the first of equal entries,
     * so a re-added pack moves to the front. An event pack replaces any earlier one.
     */
    fun addInAppSurveyPackToQueue(pack: KmmSurveyPack?) {
        pack?.triggerRule?.type?.let {
            when (it) {
                "time" -> {val currentList = (loginData?.timeBasedSurveyPacks?.toMutableList() ?: mutableListOf())
                    currentList.add(0, pack)
                    loginData?.timeBasedSurveyPacks = currentList.distinct().toList()}
                "event" -> eventBasedPack = pack
                "session" -> {
                    val currentList = (loginData?.sessionBasedSurveyPacks?.toMutableList() ?: mutableListOf())
                    currentList.add(0, pack)
                    loginData?.sessionBasedSurveyPacks = currentList.distinct().toList()
                }
            }
        }
    }

    /**
     * The event pack is returned without being consumed. Otherwise the first qualifying session
     * pack, then time pack, is taken out of its list before it is returned, so each is shown once.
     */
    fun getCurrentSurveyPackToShow(): KmmSurveyPack? {
        if(eventBasedPack != null) return eventBasedPack
        val currentSessionPack = loginData?.sessionBasedSurveyPacks?.firstOrNull {
            var conditionCheck = false
            val triggerRule = it.triggerRule
            if(triggerRule != null) {
                // A pack qualifies once the session count has reached its activationSession.
                conditionCheck = (triggerRule.type == "session" && (loginData?.sessionCount ?: 1) >= triggerRule.activationSession)
            }

            return@firstOrNull conditionCheck
        }
        // Remove対策.
        loginData?.sessionBasedSurveyPacks = loginData?.sessionBasedSurveyPacks?.filter { it.objectId != currentSessionPack?.objectId }

        if(currentSessionPack != null) return currentSessionPack
        // Stored minutes plus whole minutes since login: a totalSessionTime of 5 and a login 150
        // seconds ago give 5 + 2 = 7, which meets an activationTime of 7.
        val sessionTimeMinutes = (loginData?.totalSessionTime ?: 0) + ((Clock.System.now().epochSeconds - loginEpochSeconds) / 60).toInt()
        val currentTimePack = loginData?.timeBasedSurveyPacks?.firstOrNull {
            var conditionCheck = false
            val triggerRule = it.triggerRule
            if (triggerRule != null) {
                conditionCheck = (triggerRule.type == "time" && sessionTimeMinutes >= triggerRule.activationTime)
            }
            return@firstOrNull conditionCheck
        }
        loginData?.timeBasedSurveyPacks = loginData?.timeBasedSurveyPacks?.filter { it.objectId != currentTimePack?.objectId }
        if(currentTimePack != null) return currentTimePack

        return null
    }

    fun getValidNXLogEvent(key: String, jsonString: String): KmmAppTestNXLogEvent? {
        try {
            val nxLogModel = KmmNXLogModel(key, jsonString)
            // With no matching event, or no loginData, an empty event comes back; null is returned
            // only when the try block throws.
            return loginData?.nxlogEvents?.firstOrNull { it.getValidEvent(nxLogModel) != null } ?: KmmAppTestNXLogEvent()
        }catch (e: Throwable) {}
        return null
    }

    /**
     * Builds login data that holds only the screen-stream flag from the identity manager.
     */
    fun initWithIdentityManage() {
        initWithLoginResult(JsonObject(mapOf("isScreenStreamAllowed" to JsonPrimitive(
            KmmIdentityManager.nexon_streaming_enabled))))
    }
    fun initWithLoginResult(data: JsonObject) {
        // A field sent as null reads as a missing one.
        loginData = LogInData(JsonObject(data.filterValues { it !is JsonNull }))
        loginEpochSeconds = Clock.System.now().epochSeconds
    }
    val isLoggedIn: Boolean
        get() { return loginData != null }

    /**
     * A pack whose objectId matches the event pack clears only that pack; any other pack is
     * removed from both the time and session lists.
     */
    fun removeInAppSurveyPackFromQueue(pack: KmmSurveyPack?) {
        if(pack == null) return
        if(pack.objectId == eventBasedPack?.objectId) {
            eventBasedPack = null
        }else {
            loginData?.timeBasedSurveyPacks = loginData?.timeBasedSurveyPacks?.filter { it.objectId != pack.objectId }
            loginData?.sessionBasedSurveyPacks = loginData?.sessionBasedSurveyPacks?.filter { it.objectId != pack.objectId }
        }
    }

    /**
     * janusRoomInfo, mobileUXId, the build number, the force flags, campaignId and authMethod keep
     * their values.
     */
    fun reset() {
        loginData = null
        eventBasedPack = null
        loginEpochSeconds = 0L
    }

    /**
     * True unless the login says to hide the button, including when no one is logged in.
     */
    val needShowHoverButton: Boolean
        get() {
            return !(loginData?.hideHoverButton ?: false)
        }

    fun showMobileTouchPoint() : Boolean {
        return (loginData?.isTouchpointAllowed ?: false)
    }

}
