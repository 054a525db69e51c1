package io.lorralor.sdk.sectionsurvey.listener

import io.lorralor.sharedmodule.model.KmmSurveyQuestion

/** What a survey cell asks of its screen. */
interface OnCellListener {
    /** Opens the picker for "video" or "photo"; onComplete gets the uploaded ids with their bitmaps, or null. */
    fun onChoosePictureUpload(question: KmmSurveyQuestion, type: String, onComplete: (List<Map<String, Any>>?) -> Unit)

    /** Opens the grid screen to answer the grid question at that position of the list. */
    fun onOpenGridQuestion(question: KmmSurveyQuestion, position: Int)
}
