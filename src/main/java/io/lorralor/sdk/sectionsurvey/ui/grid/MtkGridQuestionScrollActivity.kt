/*
 * Shows a grid survey question as a table: each row is one of the question's sub-questions and
 * each column is one of its scale labels, and the chosen labels go back to the caller. onCreate
 * loads the question by the id in the launching intent and copies its saved grid answers into
 * tempAnswers. It then picks the orientation and builds a header row of labels, followed by one
 * row of check boxes or radio buttons per sub-question. Each button toggle updates that row's list
 * in currentRowAnswersList and its entry in tempAnswers, then checks again whether the submit
 * button should be shown. Submitting writes tempAnswers back to the question, stores it through
 * KmmSurveyDataManager and finishes with RESULT_OK, the question id and the position received at
 * launch.
 */
package io.lorralor.sdk.sectionsurvey.ui.grid

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.radiobutton.MaterialRadioButton

import io.lorralor.sdk.common.R
import io.lorralor.sdk.common.custom.widget.LorralorTextView
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.databinding.ActivityGridQuestionBinding
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

class MtkGridQuestionScrollActivity: AppCompatActivity() {
    private var binding: ActivityGridQuestionBinding? = null

    private var mainContainerLl: LinearLayout? = null
    private var columnContainerLl: LinearLayout? = null
    private var submitBtn: Button? = null

    /**
     * Row position passed in by the caller; it is not used for layout, only echoed back in the
     * result intent.
     */
    private var currentPosition: Int = 0
    /**
     * Number of answer columns; every row has scale + 1 columns, the first holding the row text
     * (or the close icon in the header).
     */
    private var scale: Int = 0

    /**
     * Working answers keyed by sub-question objectId, each value the list of display labels chosen
     * in that row; seeded from the question's saved gridAnswers and written back to the question
     * only on submit.
     */
    private var tempAnswers: MutableMap<String, List<Any>> = mutableMapOf()
    /**
     * One mutable answer list per row, indexed by row position; getDotRowView appends to it, so
     * rows must be built in order from 0 for the indexes to match.
     */
    private val currentRowAnswersList: MutableList<MutableList<Any>> = mutableListOf()
    private var question: KmmSurveyQuestion? = null

    companion object {
        private val TAG = MtkGridQuestionScrollActivity::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityGridQuestionBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        mainContainerLl = binding?.llMainContainer
        columnContainerLl = binding?.llColumnContainer
        submitBtn = binding?.btnSubmit
        // Submitting is the only path that saves the edits and sets a result; closing through the
        // header icon discards them.
        submitBtn?.setOnClickListener {
            Util.addHaptic(it)
            // toMap hands the question a new read-only map, so later changes to tempAnswers do not
            // reach it.
            question?.gridAnswers = tempAnswers.toMap()
            KmmSurveyDataManager.updateSurveyQuestionWith(question)
            // The caller gets back the same id and position it sent, so it can tell which question
            // was answered.
            val returnIntent = Intent().apply {
                putExtra("questionId", question?.objectId)
                putExtra("position", currentPosition)
            }
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        }

        val questionId = intent.getStringExtra("questionId")
        currentPosition = intent.getIntExtra("position", 0)
        question = KmmSurveyDataManager.getSurveyQuestionWithId(questionId)
        if (question == null) { finish() }
        // Copying into a new mutable map keeps edits made here away from the question's own map
        // until submit.
        question?.let { q -> q.gridAnswers?.let { tempAnswers = it.toMutableMap() } }

        // A missing grid rule is treated as zero answer columns.
        scale = question?.gridRule?.scale ?: 0
        if (scale == 0) { finish() }

        // Wide grids or a caller already in landscape are shown in landscape
        val currentOrientation = intent.getIntExtra("currentOrientation", Configuration.ORIENTATION_PORTRAIT)
        // Example: a scale of 5 forces landscape even when the caller was in portrait; a scale of
        // 3 stays portrait unless the caller passed ORIENTATION_LANDSCAPE.
        requestedOrientation =
            if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE || scale > 3) ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        setGridQuestionView()
        showConfirmButtonIfNeeded()
    }

    private fun setGridQuestionView() {
        // The header row goes into its own container, separate from the answer rows in
        // mainContainerLl.
        columnContainerLl?.addView(getLabelRowView())
        question?.gridQuestions?.let { gridQs ->
            if (gridQs.isEmpty()) return
            // Rows are added in index order, which keeps currentRowAnswersList aligned with row
            // positions.
            for (i in 0 until gridQs.size) {
                mainContainerLl?.addView(getDotRowView(i))
            }
        }
    }

    private fun getDotRowView(position: Int): LinearLayout {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        // The screen width minus 32dp is split evenly into scale + 1 columns; for example, 1080px
        // wide with 32dp converting to 96px and a scale of 4 gives (1080 - 96) / 5 = 196px per
        // column, the same width the header uses.
        val columnWidth = (width - Util.convertDpToPixel(applicationContext, 32f).toInt()) / (scale + 1)
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        val rowView = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            this.layoutParams = layoutParams

            // Even rows and odd rows get different backgrounds, so neighbouring rows stand apart.
            if ((position % 2) == 0) setBackgroundColor(resources!!.getColor(R.color.baseBackgroundColor))
            else setBackgroundColor(resources!!.getColor(R.color.base3BackgroundColor))
        }
        val textViewParams = LinearLayout.LayoutParams(
            columnWidth,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        textViewParams.gravity = Gravity.CENTER

        // restore the answers already saved for this row
        val gridQuestion = question?.gridQuestions?.get(position)
        // A row with no saved entry starts with an empty answer list.
        val currentTempAnswers = tempAnswers[gridQuestion?.objectId]
        // toMutableList makes a separate list, so the row can be edited without changing the list
        // stored in tempAnswers.
        val rowAnswerList = currentTempAnswers?.toMutableList() ?: mutableListOf()
        currentRowAnswersList.add(rowAnswerList)

        // Column 0 holds the row text; columns 1 to scale hold one button each, tagged with the
        // display label at index i - 1.
        for (i in 0 until scale+1) {
            if (i == 0) {
                val textView = LorralorTextView(this)
                val text = question?.gridQuestions?.get(position)?.rowText
                textView.text = text
                textView.gravity = Gravity.CENTER
                textView.layoutParams = textViewParams
                textView.textSize = 14f
                textView.setPadding(
                    Util.convertDpToPixel(this, 4f).toInt(),
                    Util.convertDpToPixel(this, 4f).toInt(),
                    Util.convertDpToPixel(this, 4f).toInt(),
                    Util.convertDpToPixel(this, 4f).toInt()
                )
                textView.setTextColor(resources!!.getColor(R.color.baseTextColor))
                textView.setLineSpacing(Util.convertDpToPixel(this, 6f), 1f)
                rowView.addView(textView)
            }
            else {
                val localizedLabels = question?.gridRule?.displayLabels
                val isMultiChoice = question?.gridRule?.allowMultipleSelection ?: false
                val relativeContainer = RelativeLayout(this)
                textViewParams.setMargins(0, 24, 0, 24)
                relativeContainer.layoutParams = textViewParams
                rowView.addView(relativeContainer)
                val btnParams = RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                btnParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                // allowMultipleSelection selects check boxes, which allow any number of answers
                // per row; otherwise radio buttons allow one answer per row.
                if (isMultiChoice) {
                    val checkbox = MaterialCheckBox(this).apply {
                        this.layoutParams = btnParams
                    }
                    relativeContainer.addView(checkbox)
                    // The label text is kept as the button's tag, and that text is what gets
                    // stored as the answer.
                    checkbox.tag = localizedLabels?.get(i - 1)

                    // The checked state is set before the listener is attached, so restoring saved
                    // answers does not trigger it.
                    checkbox.isChecked = currentRowAnswersList[position].contains(checkbox.tag as String)
                    checkbox.setOnCheckedChangeListener { btn, isChecked ->
                        val tag = checkbox.tag as String
                        if (isChecked) {
                            Util.addHaptic(btn)
                            // The contains checks keep the list free of duplicates and skip
                            // removing a label that is not present.
                            if (!currentRowAnswersList[position].contains(tag)) {
                                currentRowAnswersList[position].add(tag)
                            }
                        } else {
                            if (currentRowAnswersList[position].contains(tag)) {
                                currentRowAnswersList[position].remove(tag)
                            }
                        }
                        // Every toggle, on or off, replaces the row's entry with a fresh copy;
                        // unchecking the last box leaves an empty list, which hides the submit
                        // button.
                        tempAnswers[gridQuestion?.objectId!!] = currentRowAnswersList[position].toList()
                        showConfirmButtonIfNeeded()
                    }
                }
                else {
                    // The radio buttons sit in separate containers rather than a RadioGroup, so
                    // keeping only one checked per row is handled by the loop below.
                    val radioButton = MaterialRadioButton(this).apply {
                        this.layoutParams = btnParams
                    }
                    relativeContainer.addView(radioButton)
                    radioButton.tag = localizedLabels?.get(i - 1)

                    radioButton.isChecked = currentRowAnswersList[position].contains(radioButton.tag as String)
                    radioButton.setOnCheckedChangeListener { btn, isChecked ->
                        val tag = radioButton.tag as String
                        // Only a newly checked button acts; the unchecked callbacks fired by the
                        // loop below do nothing.
                        if (isChecked) {
                            Util.addHaptic(btn)
                            currentRowAnswersList[position].clear()
                            currentRowAnswersList[position].add(tag)

                            // Each answer column is a RelativeLayout whose child 0 is its radio
                            // button; every radio except the chosen one is cleared by matching its
                            // tag against the row's single answer.
                            for (idx in 1 until scale+1) {
                                val relativeLayout = rowView.getChildAt(idx) as RelativeLayout
                                val radio = relativeLayout.getChildAt(0) as MaterialRadioButton
                                radio.isChecked = currentRowAnswersList[position].contains(radio.tag as String)
                            }
                            tempAnswers[gridQuestion?.objectId!!] = currentRowAnswersList[position].toList()
                            showConfirmButtonIfNeeded()
                        }
                    }
                }
            }
        }
        return rowView
    }

    fun showConfirmButtonIfNeeded() {
        // The button shows only when every row has an answer.
        val allAnswered = question?.gridQuestions?.all { gq -> !tempAnswers[gq.objectId].isNullOrEmpty() } ?: false
        // With no gridQuestions the button stays hidden; with an empty list, all returns true and
        // the button shows.
        binding?.btnSubmit?.visibility = if (allAnswered) View.VISIBLE else View.GONE
    }

    /**
     * Builds the header row with the same column widths as the answer rows, so labels line up over
     * their buttons.
     */
    private fun getLabelRowView(): LinearLayout {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val width = displayMetrics.widthPixels
        val columnWidth = (width - Util.convertDpToPixel(applicationContext, 32f).toInt()) / (scale + 1)
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        val textViewParams = LinearLayout.LayoutParams(
            columnWidth,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        textViewParams.gravity = Gravity.CENTER

        val rowView = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            this.layoutParams = layoutParams
        }
        // The close icon fills column 0 above the row texts; tapping it finishes without calling
        // setResult or saving tempAnswers.
        val closeImageView = ImageView(this)
        closeImageView.setImageResource(R.drawable.mtk_common_ic_baseline_close_24)
        closeImageView.setColorFilter(Util.getImageColorFilter(getColor(R.color.base2TextColor)))
        closeImageView.scaleType = ImageView.ScaleType.CENTER
        closeImageView.setPadding(
            Util.convertDpToPixel(this, 8f).toInt(),
            Util.convertDpToPixel(this, 8f).toInt(),
            Util.convertDpToPixel(this, 8f).toInt(),
            Util.convertDpToPixel(this, 8f).toInt()
        )
        closeImageView.setOnClickListener {
            finish()
        }
        closeImageView.layoutParams = textViewParams
        rowView.addView(closeImageView)

        // scale + 0 loops scale times, reading displayLabels at indexes 0 to scale - 1, which are
        // the same labels used as button tags.
        for (i in 0 until scale+0) {
            val textView = LorralorTextView(this)
            textView.gravity = Gravity.CENTER
            val text = question?.gridRule?.displayLabels?.get(i)
            textView.text = text
            textView.setTextColor(resources!!.getColor(R.color.baseTextColor))
            textView.textSize = 14f
            textView.setPadding(
                Util.convertDpToPixel(this, 2f).toInt(),
                Util.convertDpToPixel(this, 8f).toInt(),
                Util.convertDpToPixel(this, 2f).toInt(),
                Util.convertDpToPixel(this, 8f).toInt()
            )
            textView.setLineSpacing(Util.convertDpToPixel(this, 6f), 1f)
            textView.layoutParams = textViewParams
            rowView.addView(textView)
        }
        return rowView
    }
}
