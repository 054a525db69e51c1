package io.lorralor.sharedmodule.manager

import io.lorralor.sharedmodule.model.KmmConstants
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

/** Which questions of the section can't be submitted yet. */
object KmmSurveyValidationManager {
    const val TYPE_CONSTANT_SUM = KmmConstants.TYPE_CONSTANT_SUM

    /** A required question needs an answer (an info block takes none); a constant sum's values must add up to its total. */
    fun validateOnSurveyQuestion(question: KmmSurveyQuestion?): Boolean {
        question ?: return true
        val answers = question.gridAnswers?.values?.flatten() ?: question.answers
        if (question.isRequired && question.questionType != KmmConstants.TYPE_INFO && answers.isNullOrEmpty()) return false
        if (question.questionType == TYPE_CONSTANT_SUM && !answers.isNullOrEmpty()) {
            val total = question.question?.fillBlankRule?.totalNumber ?: return true
            val sum = answers.sumOf { (it as? Map<*, *>)?.get("value")?.toString()?.toDoubleOrNull() ?: 0.0 }
            return Math.abs(sum - total) < 0.001
        }
        return true
    }

    /** The questions that fail validation, in screen order; marks the survey as checking. */
    fun invalidQuestionObjects(): List<KmmSurveyQuestion>? {
        val invalid = KmmSurveyDataManager.questions().filterNot { validateOnSurveyQuestion(it) }
        KmmSurveyDataManager.isInvalidQuestionCheckMode = invalid.isNotEmpty()
        return invalid
    }
}
