/*
 * Names the fixed choices the shared module passes around; of these enums, only KmmEnvironmentType
 * parses text.
 */
package io.lorralor.sharedmodule.enum_

enum class KmmPlatformType { NEXON, MTK }

enum class KmmSystemType { APP, APP_TEST_PATCHER, APP_TEST_SDK, TOY_SDK }

enum class KmmParseResponseType { JSON_OBJECT, JSON_ARRAY }

enum class KmmInterviewStatusType { INVITED, UPCOMING, PAST, CANCELLED }

enum class KmmAppTestAuthMethod { NEXON_ID, DEVICE_ID, USER_CODE, USER_ID }

enum class KmmAutoCapitalizeType { NONE, SENTENCE, WORDS, ALL }

enum class KmmKeyboardType { CLASSIC, NUMBER, DECIMAL, EMAIL }

enum class KmmSurveyScrollType { HORIZONTAL_PAGING, VERTICAL_SCROLL, SINGLE }

enum class KmmOSType { ANDROID, IOS }

enum class KmmEnvironmentType {
    DEBUG,
    RELEASE;

    companion object {
        /**
         * "debug" or "dev" in any letter case gives DEBUG, so "DEV" is DEBUG. Any other text, or
         * null, gives RELEASE; for example, "staging" is RELEASE.
         */
        fun fromString(value: String?): KmmEnvironmentType =
            if (value.equals("debug", ignoreCase = true) || value.equals("dev", ignoreCase = true)) DEBUG else RELEASE
    }
}
