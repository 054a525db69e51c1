/*
 * Renders a constant-sum survey question as one numeric input row per display prefix, with a
 * running total checked against a target. onBind fills tempAnswers from the question's saved
 * answers or with zeros, rebuilds the rows, and sets up each field's editor-action and focus
 * listeners. When a field loses focus, its parsed value replaces that row's entry in tempAnswers.
 * updateProgress then recomputes the sum, and the list is written back to the question, sent to
 * KmmSurveyDataManager and passed to the callback. isDecimal is set on each bind from the answer
 * type and decides whether values are stored as Float or Int.
 */
package io.lorralor.sdk.sectionsurvey.ui.adapter.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.R
import io.lorralor.sdk.sectionsurvey.custom.MTKKeyboardAppearance
import io.lorralor.sdk.sectionsurvey.databinding.ItemConstantSumCellBinding
import io.lorralor.sdk.sectionsurvey.databinding.ItemConstantSumViewHolderBinding
import io.lorralor.sharedmodule.manager.KmmSurveyDataManager
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

internal class ConstantSumViewHolder(private val binding: ItemConstantSumViewHolderBinding): BaseScrollSurveyViewHolder(binding.root) {
    /**
     * Each entry maps "prefix" to a row label and "value" to its number; position i belongs to the
     * i-th prefix and row.
     */
    var tempAnswers = mutableListOf<Map<String, Any>>()
    /**
     * True only when answerType is "decimal"; a missing answerType falls back to "number", which
     * gives integer mode.
     */
    var isDecimal = false

    companion object {
        fun from(parent: ViewGroup): ConstantSumViewHolder{
            val inflate = LayoutInflater.from(parent.context)
            // attachToParent is false because the RecyclerView attaches the item view itself.
            val binding: ItemConstantSumViewHolderBinding = ItemConstantSumViewHolderBinding.inflate(inflate, parent, false)
            return ConstantSumViewHolder(binding)
        }
    }

    fun onBind(context: Context, question: KmmSurveyQuestion, callback: (question: KmmSurveyQuestion) -> Unit) {
        setHeaderArea(question)
        setAttachmentInteractions(context)
        setQuestionNumberAndGuideText(context, question)

        // The header, attachments and guide text are set even when the question body is null; only
        // the sum rows are skipped.
        if (question.question == null) return
        val prefixes =  question.question?.fillBlankRule?.displayPrefixes
        val suffixes =  question.question?.fillBlankRule?.displaySuffixes
        // When this is null, updateProgress only makes the label visible and computes nothing.
        val totalNumber =  question.question?.fillBlankRule?.totalNumber?.toFloat()
        val fType =  question.question?.fillBlankRule?.answerType ?: "number"
        isDecimal = if (fType == "decimal") true else false

        // 기존에 저장된 응답이 있으므로, 임시답변지를 그대로 써서 응답지와 매핑시킨다.
        if (question.answers != null) {
            // Stored values may be Float or Int; updateProgress counts any other type as zero.
            @Suppress("UNCHECKED_CAST")
            tempAnswers = question.answers?.toMutableList() as MutableList<Map<String, Any>>
        }else{
            // 저장된 응답이 없으므로, 모두 0 으로 초기화 시킨다.
            tempAnswers.clear()
            // Seeds use 0f or 0 to match the mode, so the Float/Int checks in updateProgress and
            // in the display branch line up.
            prefixes?.forEach { prefix ->
                isDecimal.let{
                    if(isDecimal) tempAnswers.add( mapOf("prefix" to prefix, "value" to 0f) )
                    else tempAnswers.add( mapOf("prefix" to prefix, "value" to 0) )
                }
            }
        }


        // 초기화 한다.(가비지 응답)
        binding.constantSumContainer.removeAllViews()

        // 마진 삽입
        Util.setDivider(binding.constantSumContainer, true, 36)

        // prefix 리스트를 반복해서 차곡차곡 쌓는다.
        prefixes?.forEachIndexed { index, prefix ->
            val cellBinding = ItemConstantSumCellBinding.inflate(LayoutInflater.from(context))
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            cellBinding.root.layoutParams = params
            cellBinding.root.tag = index
            cellBinding.evNumber.tag = index

            // view 생성
            binding.constantSumContainer.addView(cellBinding.root)

            cellBinding.tvPrefix.text = prefix
            cellBinding.tvSuffix.text = suffixes?.get(index)

            // 저장된 응답이 있다면, value가 0 일때 값을 채워주지 않는다.
            val savedItem = tempAnswers[index]["value"]

            // A stored zero or negative value is not null, so the field stays empty with no text
            // set.
            if(savedItem == null){

                if(isDecimal){
                    // 빈 값으로 대응시키지말고, placeholder 로 매핑한다.
                    cellBinding.evNumber.hint = "0.00"
                }else{
                    cellBinding.evNumber.hint = "0"
                }
            }
            else {
                // 숫자가 0 일때는 일단 막아보자
                if(savedItem is Float && savedItem > 0f){
                    // A Float prints with its decimal point, e.g. 12.5f shows "12.5".
                    cellBinding.evNumber.setText(savedItem.toString())
                }else if(savedItem is Int && savedItem > 0){
                    cellBinding.evNumber.setText(savedItem.toString())
                }
            }

            // onBind 할때 업데이트를 진행해서, 저장된 응답의 토탈값을 맞춰준다.
            updateProgress(context, totalNumber)

            // With three prefixes, rows 0 and 1 get Next and row 2 gets Done.
            if(index < prefixes.size -1){
                cellBinding.evNumber.imeOptions = EditorInfo.IME_ACTION_NEXT
            } else {
                cellBinding.evNumber.imeOptions = EditorInfo.IME_ACTION_DONE
            }

            // Every branch returns true, so the listener consumes every editor action.
            cellBinding.evNumber.setOnEditorActionListener { v, actionId, event ->
                // 액션에 따라 처리를 수행합니다.
                // 입력필드가 여러개이므로,
                // 입력필드에서 키패드 엔터를 눌렀을때, 다음 위치의 입력필드에 포커스를 넘겨줍니다.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // Clearing focus first fires the focus-loss listener, so this field's value is
                    // saved before focus moves on.
                    v?.clearFocus()

                    var nextIndex = index + 1
                    // Focus goes to the container child at position index + 1, found through its
                    // ev_number field; if there is no such child, nothing gets focus.
                    val maxIndex = binding.constantSumContainer.childCount
                    for(tIndex in 0 until  maxIndex){
                        if(tIndex == nextIndex){
                            val next = binding.constantSumContainer.getChildAt(tIndex)
                            next.findViewById<EditText>(R.id.ev_number)!!.requestFocus()
                            break
                        }
                    }
                    return@setOnEditorActionListener true
                }else if(actionId == EditorInfo.IME_ACTION_DONE){
                    v?.clearFocus()
                    // Done also clears focus, which commits the last field's value, and then hides
                    // the keyboard.
                    Util.hideKeyBoard(context, v)
                }
                true
            }

            // Values are saved only when focus is lost, not on each keystroke.
            cellBinding.evNumber.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) { //포커스를 잃었을 때

                    // 포커스가 갔다가 빠져 나왔을때를 기준으로 수정한다.
                    val value = cellBinding.evNumber.text.toString()

                    // 예외 1. 비어 있을 때 ( 응답이 없을때 )
                    if(value.isBlank()){
                        // 응답 반환값 리스트에 0 으로 포장해서 넣어준다.
                        isDecimal.let{
                            // Clearing a field stores a zero of the current mode's type instead of
                            // removing the entry.
                            if(isDecimal) tempAnswers[index] = mapOf("prefix" to prefix, "value" to 0f)
                            else tempAnswers[index] = mapOf("prefix" to prefix, "value" to 0)
                        }

                    } else if(isDecimal && value.toFloatOrNull() != null) {
                        // n 번째 zero 위치의 인덱스에 숫자값을 반환 해준다.
                        val rounds = Math.rint((value.toFloat() * 100).toDouble()).toFloat() / 100
                        // Rounds to two decimals: "3.456" becomes 345.6, which rint makes 346,
                        // giving 3.46. rint rounds halves to even, so 12.5 becomes 12.
                        tempAnswers[index] = mapOf("prefix" to prefix, "value" to rounds)

                        // 반올림된 값을 표시한다.
                        cellBinding.evNumber.setText(rounds.toString())

                    } else if(!isDecimal && value.toIntOrNull() != null) {
                        // n 번째 zero 위치의 인덱스에 숫자값을 반환 해준다.
                        tempAnswers[index] = mapOf("prefix" to prefix, "value" to value.toInt())
                    }

                    // Text that fails to parse for the mode, such as "1.5" in integer mode, leaves
                    // the previous entry unchanged, but the save below still runs.
                    updateProgress(context, totalNumber)

                    // toList stores a snapshot, so later edits to tempAnswers do not change the
                    // question's answers until the next save.
                    question.answers = tempAnswers.toList()
                    KmmSurveyDataManager.updateSurveyQuestionWith(question)
                    callback(question)
                    println(tempAnswers)
                }
            }

            addKeyboardShowListener(cellBinding.evNumber)
        }

    }

    private fun addKeyboardShowListener(view: View){
        // 키보드가 내려가면 입력필드의 포커스를 해제한다.
        val listener: (Boolean) -> Unit = { isKeyboardShown ->
            if (!isKeyboardShown) view.clearFocus()
        }
        // When the keyboard hides, the field is cleared of focus, which in turn fires the
        // focus-loss save.
        MTKKeyboardAppearance.addListener(listener)
    }

    fun updateProgress(context: Context, total: Float?){
        // The label is made visible even when total is null, and then keeps whatever text it
        // already had.
        binding.tvTotalNumber.visibility = View.VISIBLE
        if(total != null){
        // 총계 업데이트
            var computedTotal: Double = 0.0
            tempAnswers.forEach {
                // Values that are neither Float nor Int add nothing to the sum.
                when (it["value"]) {
                    is Float -> {
                        computedTotal += (it["value"] as Float).toDouble()
                    }

                    is Int -> {
                        computedTotal += (it["value"] as Int).toDouble()
                    }

                    else -> {
                        computedTotal += 0.0
                    }
                }
            }
            // Rounds away float drift: a sum of 99.99999 becomes rint(9999.999) / 100, which is
            // 100.0.
            computedTotal = Math.rint(computedTotal * 100) / 100

            Util.runOnMainThread {
                // 상단 응답 카운트 s 라벨에 업데이트 처리
                if (isDecimal) {
                    // Decimal mode shows both numbers with decimals, e.g. "99.5  / 100.0".
                    binding.tvTotalNumber.text = "${computedTotal}  / ${total}"
                } else {
                    // Integer mode truncates both numbers, so 100.0 against 100.0 shows "100 /
                    // 100".
                    binding.tvTotalNumber.text = "${computedTotal.toInt()} / ${total.toInt()}"
                }

                // 예외 처리 스타일 적용( 총계의 반영된 응답이 초과 응답일때 컬러 코드를 바꾼다. )
                if (computedTotal > total) {
                    binding.tvTotalNumber.setTextColor(context.resources.getColor(io.lorralor.sdk.common.R.color.baseRedColor))
                } else {
                    binding.tvTotalNumber.setTextColor(context.resources.getColor(io.lorralor.sdk.common.R.color.baseTextColor))
                }
            }
        }
    }
}
