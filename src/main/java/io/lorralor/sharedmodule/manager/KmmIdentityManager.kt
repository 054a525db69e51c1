package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.enum_.KmmEnvironmentType
import io.lorralor.sharedmodule.enum_.KmmPlatformType
import io.lorralor.sharedmodule.enum_.KmmSystemType
import io.lorralor.sharedmodule.model.KmmCampaignParticipant
import io.lorralor.sharedmodule.model.KmmConstants
import io.lorralor.sharedmodule.model.KmmUser

/**
 * Who uses the SDK and where: the signed-in user and participant, the platform and system the SDK runs as, its
 * environment, and the app-test server's URL (the SDK's server when the host gives one).
 */
object KmmIdentityManager {
    @get:JvmName("userIdValue")
    @set:JvmName("userIdValue")
    var userId: String? = null
    @get:JvmName("myKmmUserValue")
    var myKmmUser: KmmUser? = null
    @get:JvmName("participantValue")
    @set:JvmName("participantValue")
    var participant: KmmCampaignParticipant? = null
    @get:JvmName("platformValue")
    var platform: KmmPlatformType = KmmPlatformType.MTK
    @get:JvmName("systemTypeValue")
    var systemType: KmmSystemType = KmmSystemType.APP
    private var environment: KmmEnvironmentType = KmmEnvironmentType.RELEASE
    private var serverUrlStr: String? = null
    var nexon_toy_locale: String? = null
    var nexon_streaming_enabled: Boolean = false

    @get:JvmName("myUserIdValue")
    val myUserId: String?
        get() = userId

    fun getMyUserId(): String? = userId
    fun getMyKmmUser(): KmmUser? = myKmmUser
    fun getParticipant(): KmmCampaignParticipant? = participant
    fun setParticipant(participant: KmmCampaignParticipant?) {
        this.participant = participant
    }

    /** Keeps the signed-in participant up to date with a newer copy of it. */
    fun updateParticipant(participant: KmmCampaignParticipant?) {
        if (participant != null && participant.objectId == this.participant?.objectId) this.participant = participant
    }

    fun setUserId(userId: String?) {
        this.userId = userId
    }

    fun getPlatform(): KmmPlatformType = platform
    fun getSystemType(): KmmSystemType = systemType
    fun getEnvironment(): KmmEnvironmentType = environment
    fun setEnvironment(environment: KmmEnvironmentType) {
        this.environment = environment
    }

    fun setServerUrlStr(url: String?) {
        serverUrlStr = url
    }

    /** The app-test (SDK) server: the URL the host gave, else the app-test default. */
    fun appTestServerUrl(): String = serverUrlStr ?: KmmConstants.appTestServerURLStr()

    /** The app-test user code that the app stored (preferences MTK_APP_TEST_USER_CODE, key user-code). */
    fun getAppTestUserCode(context: android.content.Context): String? =
        context.getSharedPreferences("MTK_APP_TEST_USER_CODE", android.content.Context.MODE_PRIVATE).getString("user-code", null)

    fun resetData() {
        userId = null
        myKmmUser = null
        participant = null
    }
}
