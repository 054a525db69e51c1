/*
 * Decides whether a test build can be downloaded on the current platform. It checks the download
 * flag, whether appTypes lists the platform, and whether that platform has an installation file
 * URL, then an optional session end time.
 */
package io.lorralor.sharedmodule.model

import io.lorralor.sharedmodule.Platform
import io.lorralor.sharedmodule.datetime.Clock
import kotlinx.serialization.Serializable

@Serializable
data class KmmAppTestBuildSetting(
    val campaign: KmmCampaign? = null,
    val downloadAvailable: Boolean = false,
    val testURL: String? = null,
    val appTypes: List<String>? = null,
    val appSize : Map<String, String>? = null,
    val requiredSessionInfo: _RequiredSessionInfo? = null,
    val appIconURL: String? = null,
    val aosAppIconURL: String? = null,
    val customName: String? = null,
    val originalAppName: String? = null,
    val installationFileURL: _InstallationFileURL? = null,
) : KmmParseObject() {

    fun appDownloadable(): Boolean {
        // 멤버십 세션 기간 내이면 별도 체크없이 앱 다운로드 가능하도록함
        if (!downloadAvailable) return false
        if (appTypes == null || !appTypes.contains(Platform().system)) return false
        if (!installationFileReady()) return false
        if (requiredSessionInfo != null) {
            // endTime is divided by 1000 to compare with epoch seconds, so it is in milliseconds;
            // for example, 1_700_000_000_000 becomes 1_700_000_000. An endTime of zero or less
            // always blocks download.
            return requiredSessionInfo.endTime > 0 && (Clock.System.now().epochSeconds < requiredSessionInfo.endTime / 1000)
        } else if (Platform().system == "android" && installationFileURL?.android.isNullOrEmpty()) {
            return false
        }
        return true
    }

    /**
     * Any platform other than "ios" or "android" returns false, and a URL of only whitespace
     * counts as missing.
     */
    fun installationFileReady(): Boolean = when (Platform().system) {
        "ios" -> !installationFileURL?.ios.isNullOrBlank()
        "android" -> !installationFileURL?.android.isNullOrBlank()
        else -> false
    }
}
