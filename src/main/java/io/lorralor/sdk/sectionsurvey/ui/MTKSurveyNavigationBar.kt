package io.lorralor.sdk.sectionsurvey.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import io.lorralor.sdk.sectionsurvey.databinding.ButtonContainerForSectionBinding

/** The previous and next buttons under a paged survey. */
class MTKSurveyNavigationBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    val binding = ButtonContainerForSectionBinding.inflate(LayoutInflater.from(context), this, true)

    /** Shows the buttons that lead somewhere from this page. */
    fun updateFor(position: Int, count: Int) {
        binding.prevButton.visibility = if (position > 0) View.VISIBLE else View.INVISIBLE
        binding.nextButton.visibility = if (position < count - 1) View.VISIBLE else View.INVISIBLE
    }
}
