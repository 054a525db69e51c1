/*
 * Holds one serializable survey section, whose title and description are resolved for display by
 * preferring the localized variant and falling back to the plain text.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable

@Serializable
data class KmmSurveySection (var sectionLayout: List<SectionLayout>? = null,
                             var nextSectionId: String? = null,
                             val sectionSequence:Int = 0,
                             val title : String? = null,
                             val desc : String? = null,
                             val attachedImageURL: String? = null,
                             val attachedVideoURL: String? = null,
                             val attachedVideoThumbnailURL: String? = null,
                             val attachedImageSize: List<String>? = null,
                             val localizedTitle : _LocalizedStrings? = null,
                             val localizedDesc : _LocalizedStrings? = null) : KmmParseObject() {




    /**
     * Computed on every read, with no caching, so it reflects the current localized value.
     */
    val displayTitle: String?
        get() = getLocalizedTitle()
    val displayDesc: String?
        get() = getLocalizedDesc()

    fun getLocalizedTitle(): String? {
        // Returns the plain title when localizedTitle is null or when its getLocalizedString()
        // yields null.
        return localizedTitle?.let {
            it.getLocalizedString() ?: title
        } ?: title
    }
    fun getLocalizedDesc():String? {
        // Same fallback rule as the title, applied to desc.
        return localizedDesc?.let{
            it.getLocalizedString() ?: desc
        } ?: desc
    }
}
