/*
 * Runs one survey section on screen as the view half of a presenter pair. onCreate wires the
 * buttons and a keyboard watcher, links the presenter and asks it for questions; the presenter
 * then calls back into initViewAndStartSurvey and the loading, progress and finish methods. Cells
 * come from one adapter, shown either in a list or in a pager with prev and next buttons,
 * depending on the presenter's scroll type. Grid questions and uploads leave through
 * OnCellListener and return through onActivityResult or the callback.
 */
package io.lorralor.sdk.sectionsurvey.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View

import io.lorralor.sdk.common.R
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.custom.MTKKeyboardAppearance
import io.lorralor.sdk.sectionsurvey.databinding.ActivityScrollSurveyBinding
import io.lorralor.sdk.sectionsurvey.listener.OnCellListener
import io.lorralor.sdk.sectionsurvey.ui.adapter.MTKSurveyCellAdapter
import io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder.BaseScrollSurveyViewHolder
import io.lorralor.sdk.sectionsurvey.ui.grid.MtkGridQuestionScrollActivity
import io.lorralor.sharedmodule.enum_.KmmSurveyScrollType
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

/**
 * The section survey screen: shows the section's cells as a list or as pages, validates on
 * confirm, then posts the section or hands an interview answer back.
 */
class MTKSectionSurveyActivity : MTKBaseSurveyActivity(), MTKSectionSurveyContract.View, OnCellListener {
    private lateinit var binding: ActivityScrollSurveyBinding
    private val presenter = MTKSectionSurveyPresenter()
    private var adapter: MTKSurveyCellAdapter? = null

    override val context: Context
        get() = this

    /** Pages with the navigation bar, or one list. */
    private val paging: Boolean
        get() = presenter.scrollType != KmmSurveyScrollType.VERTICAL_SCROLL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityScrollSurveyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnConfirm.setOnClickListener { presenter.onClickConfirm() }
        // Prev and next go through scrollToPosition, whose range check makes prev on the first
        // page and next on the last page do nothing.
        binding.navigationButtons.binding.prevButton.setOnClickListener { scrollToPosition(binding.viewPager.currentItem - 1) }
        binding.navigationButtons.binding.nextButton.setOnClickListener { scrollToPosition(binding.viewPager.currentItem + 1) }
        binding.root.viewTreeObserver.addOnGlobalLayoutListener {
            val visible = Rect().also { binding.root.getWindowVisibleDisplayFrame(it) }
            // The keyboard counts as shown when more than a quarter of the window is hidden. With
            // a height of 2000 and a visible bottom of 1200, 800 exceeds 500, so it counts as
            // shown.
            MTKKeyboardAppearance.notify(binding.root.rootView.height - visible.bottom > binding.root.rootView.height / 4)
        }
        // The view must be set before init and the first load, because the load callbacks call
        // presenter.view; null is passed here, while the completion handler passes the next
        // section's id.
        presenter.view = this
        presenter.init(intent)
        presenter.getSurveysQuestions(null)
    }

    override fun initViewAndStartSurvey() {
        // A new adapter is made on each call from the data manager's current objects, and each
        // answer a cell reports goes to onCellAnswered.
        adapter = MTKSurveyCellAdapter(this, KmmSurveyDataManager.getDataObjects(), this) { question -> onCellAnswered(question) }
        binding.rvCellList.visibility = if (paging) View.GONE else View.VISIBLE
        binding.viewPager.visibility = if (paging) View.VISIBLE else View.GONE
        binding.navigationButtons.visibility = if (paging) View.VISIBLE else View.GONE
        if (paging) binding.viewPager.adapter = adapter else binding.rvCellList.adapter = adapter
        scrollToPosition(0)
    }

    private fun onCellAnswered(question: KmmSurveyQuestion) {
        val index = question.indexInDataObjects ?: return
        // Only list mode refreshes the guide label; in paging mode, or when the row has no holder,
        // nothing happens.
        val holder = if (paging) null else binding.rvCellList.findViewHolderForAdapterPosition(index)
        (holder as? BaseScrollSurveyViewHolder)?.updateGuideLabelColor(this, question)
    }

    override fun showLoadingIndicator() {
        binding.btnConfirm.isEnabled = false
        binding.toolbarLayout.showLoadingOnNavigationBar()
    }

    override fun hideLoadingIndicator() {
        binding.btnConfirm.isEnabled = true
        binding.toolbarLayout.hideLoadingOnNavigationBar()
    }

    override fun updateSurveyProgress(rate: Int?) {
        rate?.let { binding.toolbarLayout.setProgressIndicatorProgress(it) }
    }

    override fun finishInterviewQuestion(answer: List<Any>) {
        // Answers are turned into strings and placed in an ArrayList so the intent can carry them
        // as a string list.
        setResult(Activity.RESULT_OK, Intent().putExtra("answers", ArrayList(answer.map { it.toString() })))
        finish()
    }

    override fun finishSectionSurveys(completionId: String) {
        setResult(Activity.RESULT_OK, Intent().putExtra("completionId", completionId))
        finish()
    }

    override fun hideConfirmButton() {
        binding.btnConfirm.visibility = View.GONE
    }

    override fun showConfirmButton() {
        binding.btnConfirm.visibility = View.VISIBLE
    }

    override fun finishSurveyWithError(e: Throwable) {
        Util.showToastMessage(this, e.message, false)
        finish()
    }

    override fun showUnexpectedErrorToast() {
        Util.showToastMessage(this, getString(R.string.npres_common_error_retry_message), false)
    }

    override fun scrollToPosition(idx: Int) {
        val count = adapter?.itemCount ?: return
        // Out-of-range indexes, such as -1 from prev on the first page, are ignored, as is any
        // call made before the adapter exists.
        if (idx !in 0 until count) return
        if (paging) {
            binding.viewPager.currentItem = idx
            binding.navigationButtons.updateFor(idx, count)
        } else {
            binding.rvCellList.scrollToPosition(idx)
        }
    }

    override fun onChoosePictureUpload(question: KmmSurveyQuestion, type: String, onComplete: (List<Map<String, Any>>?) -> Unit) {
        // The picker gets "image" for "photo"; any other type, such as "video", passes through
        // unchanged.
        showImagePicker(question, if (type == "photo") "image" else type, onComplete)
    }

    override fun onOpenGridQuestion(question: KmmSurveyQuestion, position: Int) {
        val grid = Intent(this, MtkGridQuestionScrollActivity::class.java).putExtra("questionId", question.objectId)
            .putExtra("position", position).putExtra("currentOrientation", resources.configuration.orientation)
        startActivityForResult(grid, REQUEST_CODE_GRID_QUESTIONS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_GRID_QUESTIONS) {
            // Only the cell at the returned position is rebound; a result without that extra
            // rebinds position 0, and a cancelled result changes nothing.
            if (resultCode == Activity.RESULT_OK) data?.let { adapter?.notifyItemChanged(it.getIntExtra("position", 0)) }
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
