/*
 * Turns a section's list of items into RecyclerView rows. getItemViewType maps each item to one of
 * five private view-type codes, onCreateViewHolder inflates the holder for a code, and
 * onBindViewHolder fills that holder according to its class. The two `when`s must agree: any code
 * chosen in getItemViewType needs its own holder in onCreateViewHolder, or the item falls to the
 * info holder. Items are read by position from dataObjects, so that list's size and order decide
 * the rows.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.lorralor.sdk.sectionsurvey.listener.OnCellListener
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.BaseScrollSurveyViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.ConstantSumViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.GridViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.ImageUploadViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.InfoViewHolder
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.WheelViewHolder
import io.lorralor.sharedmodule.model.KmmConstants
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

/**
 * The cells of a section in data-object order: the section header and assets, and each question in
 * the holder of its type. A single choice is shown on the wheel, a grid opens its own screen; types
 * without a holder show their header alone.
 */
class MTKSurveyCellAdapter(
    private val context: Context,
    private val dataObjects: List<Any>,
    private val listener: OnCellListener,
    private val callback: (KmmSurveyQuestion) -> Unit,
) : RecyclerView.Adapter<BaseScrollSurveyViewHolder>() {

    override fun getItemCount(): Int = dataObjects.size

    /**
     * A non-question item gives null through the safe cast, and so does a question type with no
     * branch here; both land on TYPE_INFO. For example, a section header object gets code 0.
     */
    override fun getItemViewType(position: Int): Int = when ((dataObjects[position] as? KmmSurveyQuestion)?.questionType) {
        KmmConstants.TYPE_CONSTANT_SUM -> TYPE_CONSTANT_SUM
        KmmConstants.TYPE_IMAGE_UPLOAD -> TYPE_IMAGE_UPLOAD
        KmmConstants.TYPE_MULTIPLE_CHOICE -> TYPE_WHEEL
        KmmConstants.TYPE_GRID -> TYPE_GRID
        else -> TYPE_INFO
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseScrollSurveyViewHolder = when (viewType) {
        TYPE_CONSTANT_SUM -> ConstantSumViewHolder.from(parent)
        TYPE_IMAGE_UPLOAD -> ImageUploadViewHolder.from(parent)
        TYPE_WHEEL -> WheelViewHolder.from(parent)
        TYPE_GRID -> GridViewHolder.from(parent)
        else -> InfoViewHolder.from(parent)
    }

    /**
     * Binding goes by the holder's class, not by the view type. The `as KmmSurveyQuestion` casts
     * hold because only questions ever get a non-info code. The info holder gets either a question
     * or the raw header item.
     */
    override fun onBindViewHolder(holder: BaseScrollSurveyViewHolder, position: Int) {
        val item = dataObjects[position]
        when (holder) {
            is ConstantSumViewHolder -> holder.onBind(context, item as KmmSurveyQuestion, callback)
            is ImageUploadViewHolder -> holder.onBind(context, item as KmmSurveyQuestion, listener, callback)
            is WheelViewHolder -> holder.onBind(context, item as KmmSurveyQuestion, callback)
            is GridViewHolder -> holder.onBind(context, item as KmmSurveyQuestion, position, listener)
            is InfoViewHolder -> if (item is KmmSurveyQuestion) holder.onBind(context, item) else holder.setHeaderArea(item)
        }
    }

    /**
     * The codes only need to be distinct within this adapter. RecyclerView pools holders by code,
     * so a holder is only rebound to items that map to the same code.
     */
    companion object {
        private const val TYPE_INFO = 0
        private const val TYPE_CONSTANT_SUM = 1
        private const val TYPE_IMAGE_UPLOAD = 2
        private const val TYPE_WHEEL = 3
        private const val TYPE_GRID = 4
    }
}
