/*
 * Holds one survey pack as a serializable data class that extends KmmParseObject, with raw fields
 * for scheduling, audience, counts, localization and presentation. Derived properties pick the
 * text and scroll mode to show, and shouldShowAsProfilePack checks whether the title can be shown
 * for the current locale. No state is kept beyond the constructor values.
 */
package io.lorralor.sharedmodule.model

import io.lorralor.sharedmodule.enum_.KmmSurveyScrollType
import io.lorralor.sharedmodule.manager.KmmThinkerDataManager
import kotlinx.serialization.Serializable

/**
 * Fields left out of the serialized data take the listed defaults, so a pack with no flags is
 * available for all and required.
 */
@Serializable
data class KmmSurveyPack(
    val title: String? = null,
    val desc: String? = null,

    val packType: String? = null,
    val toParticipants: List<String>? = null,
    val availableForAll: Boolean = true,

    val startAvailable: KmmParseDate? = null,
    val endDate: KmmParseDate? = null,
    val campaign: KmmCampaign? = null,
    val blockRedo: Boolean = false,
    val isLive: Boolean = false,
    val estTime: Int = 0,
    val questionCount: Int = 0,
    val sectionCount: Int = 0,
    val unlockBySessionTime: Boolean = false,
    val isDeleted: Boolean = false,

    val localizedTitle: _LocalizedStrings? = null,
    val localizedDescription: _LocalizedStrings? = null,

    val profilePackType: String? = null,
    val platform: String? = null,
    val defaultLocale: String? = null,
    val localizedLocales: List<String>? = null,
    val surveyScrollType: String? = null,
    val triggerRule: _TriggerRule? = null,
    val isRequired: Boolean = true,
    val ignoreSurveySequence: Boolean = false
    ): KmmParseObject() {

    /**
     * The localized string wins, and the raw desc or title is used only when the localized object
     * or its string is null.
     */
    val displayDescription: String?
        get() = localizedDescription?.localizedString ?: desc
    val displayTitle: String?
        get() = localizedTitle?.localizedString ?: title

    // Without an explicit scroll type, the platform decides the default
    val scrollType: KmmSurveyScrollType
        get() = when (this.surveyScrollType ?: if (this.platform == "nexon") "verticalScroll" else "horizontalPaging") {
            "verticalScroll" -> KmmSurveyScrollType.VERTICAL_SCROLL
            "single" -> KmmSurveyScrollType.SINGLE
            else -> KmmSurveyScrollType.HORIZONTAL_PAGING
        }

    /**
     * Returns false only when the manager reports the device locale as localized and the title has
     * no non-blank string for that locale; in every other case it returns true.
     */
    fun shouldShowAsProfilePack(): Boolean {
        if(KmmThinkerDataManager.isMyLocaleLocalized()) {
            // The null check runs first, so a missing or blank current-locale title both lead to
            // false.
            if(localizedTitle?.currentLocaleString == null || localizedTitle.currentLocaleString!!.isBlank())
                return false
        }
        return true
    }
}
