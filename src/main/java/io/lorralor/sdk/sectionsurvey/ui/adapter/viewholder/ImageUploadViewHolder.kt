/*
 * Shows a survey question answered with picked photos or videos, as a row of 100dp thumbnails that
 * each carry a remove button. onBind stores the question and callback, draws any localImages
 * already on it, and makes the upload button offer a video or photo choice that is handed to
 * OnCellListener.onChoosePictureUpload. Picked items are merged into localImages, their keys are
 * copied into answers, and the question is saved through KmmSurveyDataManager and sent to the
 * callback before the row is redrawn. Removing an item deletes its thumbnail by tag and filters
 * both lists by the same key. Each localImages entry is a map whose first key is the item's id and
 * whose first value is its Bitmap.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.content.res.AppCompatResources

import io.lorralor.sdk.common.custom.widget.MTKSelectionDialog
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.R
import io.lorralor.sdk.sectionsurvey.databinding.ItemImageUploadViewHolderBinding
import io.lorralor.sdk.sectionsurvey.listener.OnCellListener
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmSurveyQuestion
import io.lorralor.sharedmodule.utils.KmmPermissionManger

public class ImageUploadViewHolder(val binding: ItemImageUploadViewHolderBinding) : BaseScrollSurveyViewHolder(binding.root) {

    private var currentQuestion: KmmSurveyQuestion? = null
    private var questionCallback: ((KmmSurveyQuestion) -> Unit)? = null

    fun onBind(context: Context, question: KmmSurveyQuestion, otherListener: OnCellListener?, callback: ((KmmSurveyQuestion) -> Unit)) {
        setHeaderArea(question)
        setAttachmentInteractions(context)
        setQuestionNumberAndGuideText(context, question)
        // The header, attachment and number/guide text are set before this check, so a question
        // with no text still shows them, but it stores no state and gets no upload handler.
        if (question.question == null)
            return

        currentQuestion = question
        questionCallback = callback

        // Clears thumbnails left in the row by any earlier bind.
        binding.llImageList.removeAllViews()
        currentQuestion?.let { addLocalImages(context, it) }

        binding.uploadButton.setOnClickListener { view ->
            Util.addHaptic(view)
            // When the permission check returns false, the tap ends here and no dialog is shown.
            if (!KmmPermissionManger.getAllMediaUploadPermissions(context, null))
                return@setOnClickListener
            // The dialog appears only when a listener was passed, because the listener does the
            // picking.
            otherListener?.let { mtkStoreListener ->
                MTKSelectionDialog().setTitleText(context.resources.getString(io.lorralor.sdk.common.R.string.common_msg_select_media_type))
                    .setItems(arrayOf(
                        context.resources.getString(io.lorralor.sdk.common.R.string.common_text_video),
                        context.resources.getString(io.lorralor.sdk.common.R.string.common_text_photo)))
                    .setSelectionBlock { selectedIndex ->
                        when (selectedIndex) {
                            // The indexes follow the order of the items array: 0 is video and 1 is
                            // photo.
                            0 -> initiatePickerInteraction(context, "video", mtkStoreListener)
                            1 -> initiatePickerInteraction(context, "photo", mtkStoreListener)
                            else -> {}
                        }
                    }
                    .showWithContext(context)
            }
        }
    }

    /**
     * Requires currentQuestion to have been set by onBind, or the !! throws. The onComplete block
     * may receive null or an empty list, and in every case it ends by hiding the button's loading
     * indicator.
     */
    private fun initiatePickerInteraction(context: Context, type: String, otherListener: OnCellListener) {
        otherListener.onChoosePictureUpload(currentQuestion!!, type, onComplete = { images ->
            if (!images.isNullOrEmpty()) {
                // Append to existing images when there are any, otherwise replace
                var isAppendImage = false
                // Example: existing [A, B] plus picked [C] gives [A, B, C]. When localImages is
                // null or empty, the picked list replaces it.
                if (currentQuestion?.localImages != null) {
                    currentQuestion?.localImages?.let { localImages ->
                        if (localImages.isNotEmpty()) {
                            val list = localImages.toMutableList()
                            list.addAll(images)
                            currentQuestion?.localImages = list.toList()
                            isAppendImage = true
                        }
                    }
                }
                if (!isAppendImage)
                    currentQuestion?.localImages = images
                // answers is rebuilt from localImages, so it holds each item's key in the same
                // order.
                currentQuestion?.answers = currentQuestion?.localImages?.map {
                    it.keys.first()
                }
                // The question is saved first, then passed to the callback, then the row is
                // redrawn.
                KmmSurveyDataManager.updateSurveyQuestionWith(currentQuestion)
                currentQuestion?.let {
                    questionCallback?.invoke(it)
                    addLocalImages(context, it)
                }
            }
            binding.uploadButton.hideLoadingIndicator()
        })
    }

    /**
     * Rebuilds the whole row from localImages, so the row matches the list after every change.
     */
    private fun addLocalImages(context: Context, question: KmmSurveyQuestion) {
        binding.llImageList.removeAllViews()
        question.localImages?.let {
            for (image in it)
                binding.llImageList.addView(getLayout(context,
                    image.values.first() as Bitmap, image.keys.first()))
        }
    }

    /**
     * Builds a 100dp square box with 2dp side margins and 1dp padding, holding the scaled image
     * with the remove button added after it. The box is tagged with the item's key so that removal
     * can find it.
     */
    private fun getLayout(context: Context, bitmap: Bitmap, tag: String): RelativeLayout {
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.width = Util.convertDpToPixel(context, 100F).toInt()
        params.height = Util.convertDpToPixel(context, 100F).toInt()
        params.setMargins(Util.convertDpToPixel(context, 2F).toInt(), 0, Util.convertDpToPixel(context, 2F).toInt(), 0)
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)

        return RelativeLayout(context).apply {
            addView(getUploadedImage(context, bitmap))
            addView(getRemoveImage(context, tag))
            background = AppCompatResources.getDrawable(context, io.lorralor.sdk.common.R.drawable.bg_stroke_pale_grey_two_radius_4)
            layoutParams =  params
            this.tag = tag
            setPadding(Util.convertDpToPixel(context, 1F).toInt(), Util.convertDpToPixel(context, 1F).toInt(),
                Util.convertDpToPixel(context, 1F).toInt(), Util.convertDpToPixel(context, 1F).toInt())
        }
    }

    private fun getRemoveImage(context: Context, tag: String) : ImageView {
        return ImageView(context).apply {
            this.tag = tag
            setImageResource(R.drawable.btn_image_remove_charcoal_grey_32)
            scaleType = ImageView.ScaleType.CENTER
            setOnClickListener { view ->
                if (currentQuestion?.answers?.contains(view.tag as String) == true) {
                    for (index in 0 until binding.llImageList.childCount) {
                        val tag = binding.llImageList.getChildAt(index).tag as String
                        if (tag == view.tag) {
                            // The view is removed through Util.runOnMainThread at the index this
                            // loop found, and break stops at the first child whose tag matches.
                            Util.runOnMainThread {
                                binding.llImageList.removeViewAt(index)
                            }
                            break
                        }
                    }
                    // Both lists are filtered by the same key, which keeps answers and localImages
                    // aligned.
                    currentQuestion?.answers = currentQuestion?.answers?.filter { it != view.tag }
                    currentQuestion?.localImages = currentQuestion?.localImages?.filter {
                        (it.keys.first() != view.tag)
                    }
                    KmmSurveyDataManager.updateSurveyQuestionWith(currentQuestion)
                    questionCallback?.invoke(currentQuestion!!)
                }
            }
        }
    }

    /**
     * Scales the bitmap so its longer side is 100dp and its aspect ratio is kept. Example: 400x200
     * gives 100 by 100*200/400 = 50. The integer division truncates, so 300x200 gives 100 by 66.
     */
    private fun getUploadedImage(context: Context, bitmap: Bitmap) : ImageView {
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)

        val w = bitmap.width
        val h = bitmap.height

        val uploadImage = ImageView(context).apply {
            layoutParams = params
            scaleType = ImageView.ScaleType.CENTER
            setImageBitmap(
                when {
                    w==h   -> Util.resizeBitmapWithDP(context, bitmap, 100, 100)
                    w>h    -> Util.resizeBitmapWithDP(context, bitmap, 100, 100*h/w)
                    else   -> Util.resizeBitmapWithDP(context, bitmap, 100*w/h, 100)
                }
            )
        }

        return uploadImage
    }

    companion object {

        const val IMAGE_UPLOAD_PERMISSION_REQUEST = 9983

        /**
         * Inflates the layout with the parent for layout params but does not attach it.
         */
        fun from(parent: ViewGroup): ImageUploadViewHolder {
            val binding = ItemImageUploadViewHolderBinding.inflate(LayoutInflater.from(parent.context), parent,false)
            return ImageUploadViewHolder(binding)
        }
    }
}
