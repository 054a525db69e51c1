/*
 * Binds a question that only displays content: it sets the header, attachment interactions and
 * number/guide text through the base class, and has no answer input or state.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import io.lorralor.sdk.sectionsurvey.databinding.ItemInfoViewHolderBinding
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

public class InfoViewHolder(private val binding: ItemInfoViewHolderBinding) : BaseScrollSurveyViewHolder(binding.root) {

    fun onBind(context: Context, question: KmmSurveyQuestion) {
        setHeaderArea(question)
        setAttachmentInteractions(context)
        setQuestionNumberAndGuideText(context, question)
    }

    companion object {
        /**
         * Inflates the item layout against the parent without attaching it.
         */
        fun from(parent: ViewGroup): InfoViewHolder {
            val binding = ItemInfoViewHolderBinding.inflate(LayoutInflater.from(parent.context), parent,false)
            return InfoViewHolder(binding)
        }
    }
}
