/*
 * Binds a grid question's cell. It fills the header, attachment and numbering parts through the
 * base holder's helpers, then wires the open button to the cell listener with the question and its
 * adapter position.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.R
import io.lorralor.sdk.sectionsurvey.listener.OnCellListener
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

/** A grid question's cell: its header, and the button that opens the grid screen to answer its rows. */
class GridViewHolder(view: View) : BaseScrollSurveyViewHolder(view) {

    /**
     * The position is the one passed at bind time and captured by the click lambda. If rows move
     * without a rebind, the listener gets the older index. The `!!` throws if the inflated layout
     * lacks btn_open_grid_answer.
     */
    fun onBind(context: Context, question: KmmSurveyQuestion, position: Int, listener: OnCellListener) {
        setHeaderArea(question)
        setAttachmentInteractions(context)
        setQuestionNumberAndGuideText(context, question)
        view.findViewById<View>(R.id.btn_open_grid_answer)!!.setOnClickListener {
            Util.addHaptic(it)
            listener.onOpenGridQuestion(question, position)
        }
    }

    companion object {
        fun from(parent: ViewGroup): GridViewHolder =
            GridViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_grid_view_holder, parent, false))
    }
}
