/*
 * Holds shared string and number constants used as keys, type tags, colour names, feature names,
 * deep-link types and request codes, plus two lookups that pick a string from the current
 * platform, the app-test flag and the environment. All members sit in a companion object, so
 * callers read them on the class without creating an instance. The constants are compile-time
 * values, while getIv and getKey ask KmmIdentityManager and KmmCommonUtil afresh on every call.
 */
package io.lorralor.sharedmodule.model

import io.lorralor.sharedmodule.enum_.KmmEnvironmentType
import io.lorralor.sharedmodule.enum_.KmmPlatformType
import io.lorralor.sharedmodule.manager.KmmIdentityManager
import io.lorralor.sharedmodule.utils.KmmCommonUtil

class KmmConstants {
    companion object {
        // UPDATE REQUEST CODE
        const val IN_APP_UPDATE_REQUEST_CODE = 23456

        /**
         * Each of these values is a plain string with a common_text_ prefix; nothing here turns it
         * into display text.
         */
        const val APP_TEST = "common_text_app_test"
        const val JOIN_INTERVIEW_NOW = "common_text_join_interview_now"
        const val PROJECT_INVITATION = "common_text_project_invitation"
        const val ACTION_REQUIRED = "common_text_action_required"
        const val SUSPENDED = "common_text_suspended"
        const val UPCOMING_INTERVIEWS = "common_text_upcoming_interviews"
        const val RATE_EXPERIENCE = "common_text_rate_your_experience"
        const val NO_EVENT = "common_text_no_event"
        const val NEW_ANNOUNCEMENT = "common_text_new_announcement"
        const val NEW_SURVEY = "common_text_new_survey"

        // QUESTION TYPE
        const val TYPE_INFO = "info"
        const val TYPE_RANGE = "range"
        const val TYPE_OPENEND = "openEnd"
        const val TYPE_GRID = "grid"
        const val TYPE_LIKERT = "likert"
        const val TYPE_MULTIPLE_CHOICE = "multipleChoice"
        /**
         * The name and the value differ: a question whose type is fillBlank matches
         * TYPE_CONSTANT_SUM, so code comparing against these constants sees no separate fill-blank
         * type.
         */
        const val TYPE_CONSTANT_SUM = "fillBlank"
        const val TYPE_VIDEO = "video"
        const val TYPE_VOICE = "voice"
        const val TYPE_IMAGE_UPLOAD = "imageUpload"
        const val TYPE_RANK_ORDER = "rankOrder"
        const val TYPE_IMAGE_RANK_ORDER = "imageRankOrder"
        const val TYPE_SMILEY = "smiley"

        // BASE COLOR
        const val BASE2TEXT = "base2TextColor"
        const val BASE_TEXT = "baseTextColor"
        const val BASE3GRAY = "base3GrayColor"
        const val WHITE_COLOR = "whiteColor"
        const val BASE_ORANGE = "baseOrangeColor"
        const val BASE_RED = "baseRedColor"
        const val BASE_INDIGO = "baseIndigoColor"

        const val KEY_BG_COLOR = "bgColor"
        const val KEY_TEXT_COLOR = "textColor"
        const val KEY_THEME_COLOR = "themeColor"
        const val KEY_SUBTITLE = "subtitle"
        const val KEY_TITLE = "title"
        const val KEY_STATUS_STRING = "statusString"
        const val KEY_IMPORTANCE = "importance"
        const val KEY_ENABLED = "enabled"

        // INTERVIEW
        const val STATUS = "status"
        const val START_TIME = "startTime"
        const val END_TIME = "endTime"
        const val INTERVIEW_SESSION = "interviewSession"
        const val INTERVIEW_SESSION_STATUS = "interviewSessionStatus"
        const val INTERVIEW_TYPE = "interviewType"
        /**
         * The value is the plural participantsStatus while the constant name is singular, so
         * lookups should use the constant rather than a retyped key.
         */
        const val PARTICIPANT_STATUS = "participantsStatus"
        const val PARTICIPANTS_GIVEN_RATING = "participantsGivenRating"
        const val INTERIVEW_DEVICE_TYPE = "deviceType"
        const val NO_SHOW_USER_IDS = "noShowUserIds"

        // ACCEPT DEADLINE
        const val ENABLE_ACCEPT_DEADLINE = "enableAcceptDeadline"
        const val ACCEPT_DEADLINE = "acceptDeadline"
        const val ACCEPT_BUFFER_SEC = "acceptBufferSec"
        const val ACTION_BY = "actionBy"

        // INVITATION
        const val INVITATION_TYPE_ACCEPT = "accept"
        const val INVITATION_TYPE_APPLY = "apply"
        const val INVITATION_TYPE_INTERVIEW = "interview"
        const val INVITATION_TYPE_PUBLIC_ACCEPT = "publicAccept"


        // featureName
        const val PROJECT_FEATURE_KEY_MOBILE_UX = "mobileUX"
        const val PROJECT_FEATURE_KEY_PDF_MARKUP = "pdfMarkup"
        const val PROJECT_FEATURE_KEY_PC_VIEW_PLUS = "pcViewPlus"
        const val PROJECT_FEATURE_KEY_VIDEO_DIARY = "videoDiary"
        /**
         * PROJECT_FEATURE_KEY_INTERVIEW and INVITATION_TYPE_INTERVIEW share the value interview,
         * so the string alone cannot show which group it came from.
         */
        const val PROJECT_FEATURE_KEY_INTERVIEW = "interview"
        const val PROJECT_FEATURE_KEY_APP_TEST = "appTest"
        const val PROJECT_FEATURE_KEY_SURVEY = "survey"
        const val PROJECT_FEATURE_KEY_OTHER = "other"
        const val PROJECT_FEATURE_KEY_BIRDS_EYE = "birdsEye"

        // DEEPLINK
        const val DEEPLINK_TYPE_PARTICIPATION_INVITATION = "participationInvitation"
        const val DEEPLINK_TYPE_PARTICIPATION_ALL_INVITATION = "participationInvitationAll"
        const val DEEPLINK_TYPE_APPLICATION_INVITATION = "applicationInvitation"
        const val DEEPLINK_TYPE_INTERVIEW_INVITATION = "interviewInvitation"
        const val DEEPLINK_TYPE_ADMIN_SHARED_GIG = "adminSharedGig"
        const val DEEPLINK_TYPE_SHARED_TASK = "sharedTask"
        const val DEEPLINK_TYPE_BYOU_PUBLIC = "byouPublic"
        const val DEEPLINK_TYPE_REFERRAL_CODE = "referralCode"

        // PERMISSION
        const val ALL_MEDIA_UPLOAD_PERMISSION_REQUEST_CODE = 99921
        const val MEDIA_VIDEO_UPLOAD_PERMISSION_REQUEST_CODE = 99922
        const val MEDIA_IMAGE_UPLOAD_PERMISSION_REQUEST_CODE = 99923

        /**
         * Returns one of six strings from three inputs, checked in order: the platform, then the
         * app-test flag, then whether the environment is DEBUG. Every non-DEBUG environment takes
         * the else branch. Example: MTK with app test on and DEBUG gives the first MTK value,
         * while MTK with app test off and a non-DEBUG environment gives the same string as NEXON
         * with app test off.
         */
        fun getIv(): String {
            val identity = KmmIdentityManager
            // This when has no else branch, so it must list every KmmPlatformType. Adding a
            // platform stops compilation until both getIv and getKey handle it.
            return when (identity.getPlatform()) {
                KmmPlatformType.NEXON ->
                    if (KmmCommonUtil.isAppTest())
                        when (identity.getEnvironment()) {
                            KmmEnvironmentType.DEBUG -> "IV_PLACEHOLDER05"
                            else -> "IV_PLACEHOLDER06"
                        }
                    else
                        when (identity.getEnvironment()) {
                            // The non-app-test pair is the same for NEXON and MTK, so the platform
                            // only changes the result when the app-test flag is set.
                            KmmEnvironmentType.DEBUG -> "IV_PLACEHOLDER03"
                            else -> "IV_PLACEHOLDER04"
                        }

                KmmPlatformType.MTK ->
                    if (KmmCommonUtil.isAppTest())
                        when (identity.getEnvironment()) {
                            KmmEnvironmentType.DEBUG -> "IV_PLACEHOLDER01"
                            else -> "IV_PLACEHOLDER02"
                        }
                    else
                        when (identity.getEnvironment()) {
                            KmmEnvironmentType.DEBUG -> "IV_PLACEHOLDER03"
                            else -> "IV_PLACEHOLDER04"
                        }
            }
        }

        /**
         * Uses exactly the same branching as getIv, so for any state both return the entry from
         * the matching slot. A change to one tree needs the same change in the other to keep them
         * aligned.
         */
        fun getKey(): String {
            val identity = KmmIdentityManager
            return when (identity.getPlatform()) {
                KmmPlatformType.NEXON ->
                    if (KmmCommonUtil.isAppTest())
                        when (identity.getEnvironment()) {
                            KmmEnvironmentType.DEBUG -> "KEY_PLACEHOLDR05"
                            else -> "KEY_PLACEHOLDR06"
                        }
                    else
                        when (identity.getEnvironment()) {
                            KmmEnvironmentType.DEBUG -> "KEY_PLACEHOLDR03"
                            else -> "KEY_PLACEHOLDR04"
                        }

                KmmPlatformType.MTK ->
                    if (KmmCommonUtil.isAppTest())
                        when (identity.getEnvironment()) {
                            KmmEnvironmentType.DEBUG -> "KEY_PLACEHOLDR01"
                            else -> "KEY_PLACEHOLDR02"
                        }
                    else
                        when (identity.getEnvironment()) {
                            KmmEnvironmentType.DEBUG -> "KEY_PLACEHOLDR03"
                            else -> "KEY_PLACEHOLDR04"
                        }
            }
        }

        /**
         * These base addresses are fixed and, unlike getIv and getKey, do not vary by platform or
         * environment; callers choose between them.
         */
        fun mainServerURLStr() = "https://main-api.example"

        fun appTestServerURLStr() = "https://apptest-api.example"
    }
}
