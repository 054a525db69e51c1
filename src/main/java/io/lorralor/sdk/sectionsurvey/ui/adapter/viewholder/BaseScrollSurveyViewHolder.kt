/*
 * Fills the shared header of one scroll-style survey page item in a RecyclerView: the title,
 * question number, description, guide text and an attached image or video. setHeaderArea picks a
 * branch from the item's runtime type (section, section asset or question), sets label text and
 * visibility, and stores the media URLs in holder fields. setAttachmentInteractions later reads
 * those fields to hide or load the media views, so it must run after setHeaderArea. For questions,
 * setQuestionNumberAndGuideText builds the number label and guide text, and updateGuideLabelColor
 * turns the guide red when invalid-question check mode is on and the question fails validation.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.content.Context
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.lorralor.sdk.common.custom.widget.MTKAttachedImageView
import io.lorralor.sdk.common.custom.widget.MTKRoundCornerLayout
import io.lorralor.sdk.common.custom.widget.MTKVideoThumbnailView
import io.lorralor.sdk.common.util.HtmlUtil
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.common.R
import io.lorralor.sdk.sectionsurvey.R as SectionSurveyR
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.manager.KmmSurveyValidationManager
import io.lorralor.sharedmodule.model.KmmSectionAsset
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import io.lorralor.sharedmodule.model.KmmSurveySection
import io.lorralor.sharedmodule.utils.KmmCommonUtil
import io.lorralor.sharedmodule.utils.KmmSurveyUtil

open class BaseScrollSurveyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var view: View
    var questionNumLabel: TextView
    var questionTitleLabel: TextView
    var descriptionLabel: TextView
    var guidelabel: TextView
    var attachedImageView: MTKAttachedImageView
    var attachedVideoView: MTKVideoThumbnailView
    /**
     * These two are looked up without a non-null assertion, so a layout that lacks these ids just
     * leaves them null; every use goes through safe calls.
     */
    var scrollView: ScrollView?
    var mainContainer: MTKRoundCornerLayout?

    var attachedImageURL: String? = null
    /**
     * These URL fields are overwritten on every setHeaderArea call, so they always describe the
     * item bound most recently, never an earlier one.
     */
    var attachedVideoURL: String? = null
    var attachedVideoThumbnailURL: String? = null

    init {
        this.view = view
        // Each required view is asserted non-null here, so inflating this holder with a layout
        // missing any of these ids throws at construction.
        this.questionNumLabel = view.findViewById<TextView>(SectionSurveyR.id.tv_question_num)!!
        this.questionTitleLabel = view.findViewById<TextView>(SectionSurveyR.id.tv_question_title)!!
        this.descriptionLabel = view.findViewById<TextView>(SectionSurveyR.id.tv_description)!!
        this.guidelabel = view.findViewById<TextView>(SectionSurveyR.id.tv_question_guide_description)!!
        this.attachedImageView = view.findViewById<MTKAttachedImageView>(SectionSurveyR.id.attached_image_view)!!
        this.attachedVideoView = view.findViewById<MTKVideoThumbnailView>(SectionSurveyR.id.attached_video_thumbnail)!!
        this.scrollView = view.findViewById(SectionSurveyR.id.scroll_view)
        this.mainContainer = view.findViewById(SectionSurveyR.id.main_container)
    }
    
    /**
     * Any object that is neither a section nor an asset falls to the question branch; there, null
     * or any other type makes the cast throw.
     */
    fun setHeaderArea(obj: Any?) {
        when(obj) {
            is KmmSurveySection -> setSectionHeader(obj)
            is KmmSectionAsset -> setSectionAsset(obj)
            else -> setQuestionHeader(obj as KmmSurveyQuestion)
        }
        // This runs after every branch, so the vertical scrollbar stays off however the header was
        // filled.
        scrollView?.isVerticalScrollBarEnabled = false
    }

    private fun setQuestionHeader(question: KmmSurveyQuestion?) {
        // For a grid question, the title and all three media URLs come only from the first grid
        // row, so an empty grid list would throw on index 0.
        if(question?.gridQuestions != null) {
            HtmlUtil.setHTMLString(questionTitleLabel, question.gridQuestions!![0].displayText)
            attachedImageURL = KmmCommonUtil.safeURLForNEXONMedia(question.gridQuestions!![0].attachedImageURL)
            attachedVideoURL = KmmCommonUtil.safeURLForNEXONMedia(question.gridQuestions!![0].attachedVideoURL)
            attachedVideoThumbnailURL = KmmCommonUtil.safeURLForNEXONMedia(question.gridQuestions!![0].attachedVideoThumbnailURL)
        } else {
            // A null question leaves the title and all three URLs null through the safe calls, so
            // no media will be loaded for it.
            HtmlUtil.setHTMLString(questionTitleLabel, question?.question?.displayText)
            attachedImageURL = KmmCommonUtil.safeURLForNEXONMedia(question?.question?.attachedImageURL)
            attachedVideoURL = KmmCommonUtil.safeURLForNEXONMedia(question?.question?.attachedVideoURL)
            attachedVideoThumbnailURL = KmmCommonUtil.safeURLForNEXONMedia(question?.question?.attachedVideoThumbnailURL)
        }
        // Question headers never show the description. Section and asset headers set it back to
        // visible, and hide the title and number that are shown again here.
        descriptionLabel.visibility = View.GONE
        questionTitleLabel.visibility = View.VISIBLE
        questionNumLabel.visibility = View.VISIBLE
    }

    /**
     * The section title is set as plain text, while the description is parsed as HTML.
     */
    private fun setSectionHeader(section: KmmSurveySection?) {
        questionTitleLabel.text = section?.displayTitle
        questionTitleLabel.visibility = View.VISIBLE
        HtmlUtil.setHTMLString(descriptionLabel, section?.displayDesc)
        descriptionLabel.visibility = View.VISIBLE

        questionNumLabel.visibility = View.GONE
        // The guide label is hidden here, and setQuestionNumberAndGuideText is the only code shown
        // that makes it visible again.
        guidelabel.visibility = View.GONE

        attachedImageURL = KmmCommonUtil.safeURLForNEXONMedia(section?.attachedImageURL)
        attachedVideoURL = KmmCommonUtil.safeURLForNEXONMedia(section?.attachedVideoURL)
        attachedVideoThumbnailURL = KmmCommonUtil.safeURLForNEXONMedia(section?.attachedVideoThumbnailURL)
    }

    /**
     * An asset header shows only the description and the media, with every question-specific label
     * hidden.
     */
    private fun setSectionAsset(asset: KmmSectionAsset?) {
        questionTitleLabel.visibility = View.GONE
        questionNumLabel.visibility = View.GONE
        guidelabel.visibility = View.GONE

        HtmlUtil.setHTMLString(descriptionLabel, asset?.displayDesc)
        descriptionLabel.visibility = View.VISIBLE

        attachedImageURL = KmmCommonUtil.safeURLForNEXONMedia(asset?.attachedImageURL)
        attachedVideoURL = KmmCommonUtil.safeURLForNEXONMedia(asset?.attachedVideoURL)
        attachedVideoThumbnailURL = KmmCommonUtil.safeURLForNEXONMedia(asset?.attachedVideoThumbnailURL)
    }
    
    /**
     * This reads the URLs stored by setHeaderArea, so call it after that. The view of each media
     * type whose URL is null or blank is hidden, so a recycled holder shows no stale media.
     */
    fun setAttachmentInteractions(context: Context?) {
        if (attachedImageURL.isNullOrBlank()) attachedImageView.visibility = View.GONE
        if (attachedVideoURL.isNullOrBlank()) attachedVideoView.visibility = View.GONE
        attachedImageURL?.let { imageURL ->
            Util.notBlankLet(imageURL) {
                attachedImageView.loadImageFrom(it, true)
            }
        }

        // A video is loaded only when its URL is non-blank; a non-blank thumbnail URL is used if
        // present, otherwise the view gets the video URL alone.
        attachedVideoURL?.takeIf { it.isNotBlank() }?.let { videoURL ->
            val thumbnailURL = attachedVideoThumbnailURL?.takeIf { it.isNotBlank() }
            if (thumbnailURL != null) {
                attachedVideoView.loadThumbnailFrom(thumbnailURL, videoURL)
            } else {
                attachedVideoView.loadThumbnailFrom(videoURL)
            }
        }
    }

    /**
     * For example, a required question whose current number is 3 gives the question string, then
     * "3", then a trailing space; an optional one adds the optional string in parentheses after
     * the 3.
     */
    fun setQuestionNumberAndGuideText(context: Context, question: KmmSurveyQuestion?) {
        var questionGuideText = ""
        if (question != null && !question.isRequired) {
            questionGuideText = "(${context.resources.getString(R.string.common_text_optional)})"
        }
        questionNumLabel.text = "${context.resources.getString(R.string.common_text_question)} ${KmmSurveyDataManager.getCurrentQuestionNumber(question)} $questionGuideText"
        
        // Show different label when question type is info
        if(question?.questionType == "info") {
            // An "info" question replaces the whole label, number and optional marker included,
            // with the information string.
            questionNumLabel.text = context.getString(R.string.common_text_information)
        }
        
        // The label is made visible again because section and asset headers hide it, and recycled
        // holders keep that state.
        guidelabel.visibility = View.VISIBLE
        updateGuideLabelColor(context, question)
        guidelabel.text = KmmSurveyUtil.getGuideDescription(context, question)
    }

    /**
     * Red is used only when check mode is on and validation of this question fails; in every other
     * case the primary color is set, which resets any red left on a recycled holder.
     */
    fun updateGuideLabelColor(context: Context, question: KmmSurveyQuestion?){
        if (KmmSurveyDataManager.isInvalidQuestionCheckMode){
            if(KmmSurveyValidationManager.validateOnSurveyQuestion(question).not()){
                guidelabel.setTextColor(context.resources.getColor(R.color.baseRedColor))
            } else{
                guidelabel.setTextColor(context.resources.getColor(R.color.primaryColor))
            }
        } else {
            guidelabel.setTextColor(context.resources.getColor(R.color.primaryColor))
        }
    }
}
