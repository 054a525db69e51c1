package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.enum_.KmmEnvironmentType
import io.lorralor.sharedmodule.enum_.KmmOSType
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
    @set:JvmName("platformValue")
    var platform: KmmPlatformType = KmmPlatformType.MTK
    @get:JvmName("systemTypeValue")
    @set:JvmName("systemTypeValue")
    var systemType: KmmSystemType = KmmSystemType.APP
    private var environment: KmmEnvironmentType = KmmEnvironmentType.RELEASE
    private var serverUrlStr: String? = null
    var nexon_toy_locale: String? = null
    @set:JvmName("nexonStreamingEnabledValue")
    var nexon_streaming_enabled: Boolean = false

    // The host's identity and switches when the SDK runs in a game (KmmSystemType.TOY_SDK).
    private var nexon_guid: String = ""
    private var nexon_np_token: String? = null
    private var nexon_service_id: String = ""
    private var nexon_os_type: KmmOSType = KmmOSType.ANDROID
    private var nexon_in_app_survey_enabled: Boolean = false
    private var nexon_continuous_screen_capture_enabled: Boolean = false
    private var debugLoggerCallback: ((String) -> Unit)? = null

    fun setNexon_guid(guid: String) { nexon_guid = guid }
    fun getNexon_guid(): String = nexon_guid
    fun setNexon_np_token(token: String?) { nexon_np_token = token }
    fun getNexon_np_token(): String? = nexon_np_token
    fun setNexon_service_id(serviceId: String) { nexon_service_id = serviceId }
    fun getNexon_service_id(): String = nexon_service_id
    fun setNexon_os_type(osType: KmmOSType) { nexon_os_type = osType }
    fun getNexon_os_type(): KmmOSType = nexon_os_type
    fun setNexon_streaming_enabled(enabled: Boolean) { nexon_streaming_enabled = enabled }
    fun setNexon_in_app_survey_enabled(enabled: Boolean) { nexon_in_app_survey_enabled = enabled }
    fun isToyEnabledInAppSurvey(): Boolean = nexon_in_app_survey_enabled
    fun setNexon_continuous_screen_capture_enabled(enabled: Boolean) { nexon_continuous_screen_capture_enabled = enabled }
    fun isToyEnabledContinuousScreenCapture(): Boolean = nexon_continuous_screen_capture_enabled
    fun setPlatform(platform: KmmPlatformType) { this.platform = platform }
    fun setSystemType(systemType: KmmSystemType) { this.systemType = systemType }

    /** Where the SDK's debug lines go, besides the console. */
    fun setDebugLoggerCallback(callback: (String) -> Unit) { debugLoggerCallback = callback }
    fun debugLog(message: String) {
        println(message)
        debugLoggerCallback?.invoke(message)
    }

    /** Forgets the host's identity: the SDK is logged out. */
    fun resetNexonIdentity() {
        nexon_guid = ""
        nexon_np_token = null
    }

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
