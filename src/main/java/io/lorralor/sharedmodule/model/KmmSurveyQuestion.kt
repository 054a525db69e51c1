/*
 * Survey question and section models. Each display getter picks the text to show by trying the
 * localized form first, then the plain fields. List getters pair the localized entries with the
 * plain ones by index. KmmSurveyQuestion also holds the participant's answers in transient fields,
 * which JSON neither fills nor writes.
 */
package io.lorralor.sharedmodule.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
class _Choice(val text: String? = null)

@Serializable
class _FillBlankRule(
    val prefixes: List<String>? = null,
    val localizedPrefixes: List<_LocalizedStrings>? = null,
    val suffixes: List<String>? = null,
    val localizedSuffixes: List<_LocalizedStrings>? = null,
    val totalNumber: Double? = null,
    val answerType: String? = null,
) {
    /**
     * The list follows localizedPrefixes' length when present. Each slot falls back to the plain
     * prefix at the same index, else "". Example: two localized entries, the second with no
     * strings, and prefixes ["a"] give [first's text, ""].
     */
    val displayPrefixes: List<String>?
        get() = localizedPrefixes?.mapIndexed { i, text -> text.localizedString ?: prefixes?.getOrNull(i).orEmpty() } ?: prefixes
    val displaySuffixes: List<String>?
        get() = localizedSuffixes?.mapIndexed { i, text -> text.localizedString ?: suffixes?.getOrNull(i).orEmpty() } ?: suffixes
}

/** A question's text, attachments, fill-blank rule and choices; also a grid's row. */
@Serializable
class _QuestionDetail(
    val rowText: String? = null,
    val text: String? = null,
    val localizedText: _LocalizedStrings? = null,
    val attachedImageURL: String? = null,
    val attachedVideoURL: String? = null,
    val attachedVideoThumbnailURL: String? = null,
    val fillBlankRule: _FillBlankRule? = null,
    val choices: List<_Choice>? = null,
) : KmmParseObject() {
    /**
     * Fallback order: localized text, then text, then rowText, so a grid row shows rowText only
     * when both others are absent.
     */
    val displayText: String?
        get() = localizedText?.localizedString ?: text ?: rowText
}

@Serializable
class _GridRule(
    val scale: Int? = null,
    val labels: List<String>? = null,
    val localizedLabels: List<_LocalizedStrings>? = null,
    val allowMultipleSelection: Boolean? = null,
) {
    /**
     * Same index pairing as the prefixes: a label without localized text takes the plain label at
     * its index, else "".
     */
    val displayLabels: List<String>?
        get() = localizedLabels?.mapIndexed { i, text -> text.localizedString ?: labels?.getOrNull(i).orEmpty() } ?: labels
}

/** A survey question, with the participant's answers kept on it while the survey runs. */
@Serializable
class KmmSurveyQuestion(
    val questionType: String? = null,
    val isRequired: Boolean = true,
    val question: _QuestionDetail? = null,
    val gridQuestions: List<_QuestionDetail>? = null,
    val gridRule: _GridRule? = null,
) : KmmParseObject() {
    @Transient var answers: List<Any>? = null
    @Transient var gridAnswers: Map<String, List<Any>>? = null
    @Transient var localImages: List<Map<String, Any>>? = null
    @Transient var indexInDataObjects: Int? = null
}

/** A text or media block of a section. */
@Serializable
class KmmSectionAsset(
    val desc: String? = null,
    val localizedDesc: _LocalizedStrings? = null,
    val attachedImageURL: String? = null,
    val attachedVideoURL: String? = null,
    val attachedVideoThumbnailURL: String? = null,
) : KmmParseObject() {
    /**
     * A localized block with no strings falls back to desc.
     */
    val displayDesc: String?
        get() = localizedDesc?.localizedString ?: desc
}
