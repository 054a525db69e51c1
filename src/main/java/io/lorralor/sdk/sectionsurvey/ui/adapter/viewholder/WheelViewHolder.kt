/*
 * Shows one survey question as a scrolling wheel of its choices in a list row. It restores a saved
 * answer and stores each new pick. The from factory inflates the row. onBind then fills the header
 * through the base holder and rebuilds the wheel. On each wheel move it writes the full choice
 * text to KmmSurveyDataManager before calling the callback.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.NumberPicker
import io.lorralor.sdk.common.R
import io.lorralor.sdk.sectionsurvey.databinding.ItemWheelViewHolderBinding
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

class WheelViewHolder(val binding: ItemWheelViewHolderBinding) :
    BaseScrollSurveyViewHolder(binding.root) {
    companion object {
        fun from(parent: ViewGroup): WheelViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val binding = ItemWheelViewHolderBinding.inflate(inflater, parent, false)
            return WheelViewHolder(binding)
        }
    }

    /**
     * Set to true once a saved string answer is found or the wheel is turned; onBind itself does
     * not set it back to false.
     */
    var userInteracted = false
    @SuppressLint("SetTextI18n")
    fun onBind(
        context: Context,
        question: KmmSurveyQuestion,
        callback: (KmmSurveyQuestion) -> Unit
    ) {
        this.setHeaderArea(question)
        this.setAttachmentInteractions(context)
        this.setQuestionNumberAndGuideText(context, question)

        question.question?.let { surveyQuestion ->
            binding.llWheel.removeAllViews()
            val wheel = NumberPicker(context)

            val choices = surveyQuestion.choices
            // Long choice texts are cut to 20 characters for the wheel
            val parsedChoices = choices?.map { choice ->
                choice.text?.takeIf { it.length > 20 }?.substring(0, 20)?.plus("...")
                    ?: choice.text
            }
            // A 25-character choice text shows as its first 20 characters plus "...", 23 in all,
            // and wheel indexes 0 to size - 1 match choices by position.
            parsedChoices?.let {
                wheel.minValue = 0
                wheel.maxValue = parsedChoices.size - 1
                wheel.displayedValues = parsedChoices.toTypedArray()
                wheel.wrapSelectorWheel = true
            }
            // With no usable saved answer the wheel starts in the middle: 5 choices give index 2,
            // 4 choices also give 2, and null choices give 0.
            var defaultIdx = (choices?.size ?: 0) / 2
            // A recycled holder clears the previous question's answer label.
            binding.tvAnswer.text = ""
            binding.tvAnswer.setTextColor(context.resources.getColor(R.color.base2TextColor))

            question.answers?.get(0)?.let {
                val preAnswer = it as? String
                // A first answer that is not a String leaves the middle default in place.
                if (preAnswer == null) return@let
                userInteracted = true
                // Matched against the full choice text, because saved answers hold the untruncated
                // text and not the wheel label.
                // A saved answer that no longer matches a choice counts as no answer.
                val choice = choices?.firstOrNull { choice ->
                    choice.text == preAnswer
                } ?: return@let
                defaultIdx = choices?.indexOf(choice) ?: 0
                binding.tvAnswer.text = preAnswer
                binding.tvAnswer.setTextColor(context.resources.getColor(R.color.primaryColor))
            }
            // Set after the range, so the index falls inside 0 to maxValue.
            wheel.value = defaultIdx

            wheel.setOnValueChangedListener { _, _, newVal ->
                userInteracted = true
                // The listener indexes the untruncated choices, so the stored answer is the full
                // text that the restore match above compares against.
                val textRes = choices?.get(newVal)?.text ?: return@setOnValueChangedListener
                binding.tvAnswer.text = textRes
                binding.tvAnswer.setTextColor(context.resources.getColor(R.color.primaryColor))

                question.answers = listOf(textRes)
                KmmSurveyDataManager.updateSurveyQuestionWith(question)
                callback(question)

            }
            binding.llWheel.addView(wheel)
        }
    }
}
