/*
 * Builds an alert dialog with an optional message, one or two text inputs and confirm and cancel
 * buttons, configured through chained setters that return the same instance. The setters only
 * store values in fields. onCreateDialog reads them once to inflate the layout, fill the inputs
 * and wire the buttons, and onStart then colours the buttons and applies the outside-tap setting.
 * The confirm callback receives the text of both inputs, so the inputs must be set up before the
 * dialog is created.
 */
package io.lorralor.sdk.common.custom.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.lorralor.sdk.common.R

class MTKPopupWithInput: DialogFragment() {

	var v: View? = null

	private var _confirmBlock: ((String?, String?) -> Unit)? = null
	private var _cancelBlock: (() -> Unit)? = null
	private var _dismissBlock: (() -> Unit)? = null
	var editText1: EditText? = null
	var editText2: EditText? = null
	var text1: String? = null
	var text2: String? = null

	var placeholder1: String? = null
	var inputType1: Int? = null
	var maxCharCount1: Int = 0
	var maxChatCount2: Int = 0

	var placeholder2: String? = null
	var inputType2: Int? = null

	var positive: String? = null
	var negative: String? = null

	var positiveColor: Int? = null
	var negativeColor: Int? = null

	private var _text: String? = null
	private var _spannedText: Spanned? = null
	var outsideTapToDismiss: Boolean = true
	var editText1Editable: Boolean = true
	var editText2Editable: Boolean = true

	@SuppressLint("InflateParams")
	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		// Creation needs an attached activity; without one it throws instead of returning a
		// dialog.
		return activity?.let { _activity ->
			v = View.inflate(_activity, R.layout.mtk_edittext_dialog_layout2, null)
			editText1 = v?.findViewById(R.id.edit_text1)

			AlertDialog.Builder(_activity).apply {
				// A plain string message wins, and the Spanned message is used only when no string
				// was set.
				_text?.let { setMessage(it) } ?: run { _spannedText?.let { setMessage(it) }}
				positive?.let {
					setPositiveButton(it) { dialog, _ ->
						_confirmBlock?.invoke(editText1?.text.toString(), editText2?.text?.toString())
						if (!outsideTapToDismiss) dialog.dismiss()
					}
				} ?: kotlin.run {
					val str = this@MTKPopupWithInput.context?.resources?.getString(R.string.common_text_ok)
					setPositiveButton(str) { _, _ -> _confirmBlock?.invoke(editText1?.text.toString(), editText2?.text?.toString()) }
				}

				// A cancel button appears only after addCancelButtonText; the "DEFAULT" marker
				// swaps in the shared cancel string.
				negative?.let {
					val str = this@MTKPopupWithInput.context?.resources?.getString(R.string.common_text_cancel)
					setNegativeButton(if (it == "DEFAULT") str else it) { dialog, _ -> _cancelBlock?.invoke(); if (!outsideTapToDismiss) dialog.dismiss() }
				}
				// The first input is filled only when setInput1 supplied an input type; otherwise
				// it keeps its layout defaults.
				inputType1?.let {
					editText1?.setText(text1)
					editText1?.inputType = it
					editText1?.hint = placeholder1
					editText1?.isEnabled = editText1Editable
				}
				// The second input is looked up and made visible only here, so editText2 stays
				// null and its filter and callback value stay unset unless setInput2 was called.
				inputType2?.let {
					editText2 = v?.findViewById<EditText>(R.id.edit_text2)?.apply {
						this.visibility = View.VISIBLE
					}
					editText2?.inputType = it
					editText2?.setText(text2)
					editText2?.hint = placeholder2
					editText2?.isEnabled = editText2Editable
				}
				// A count of 0 or less means no limit; for example, 10 installs a single
				// LengthFilter(10) that replaces any existing filters.
				if (maxCharCount1 > 0) {
					editText1?.filters = arrayOf(InputFilter.LengthFilter(maxCharCount1))
				}
				if (maxChatCount2 > 0) {
					editText2?.filters = arrayOf(InputFilter.LengthFilter(maxChatCount2))
				}
				setView(v)
			}.create()
		} ?: kotlin.run { throw IllegalAccessException("need") }
	}

	fun setBodyText(body: String?): MTKPopupWithInput { _text = body; return this }
	fun setBodyText(body: Spanned): MTKPopupWithInput { _spannedText = body; return this }

	fun setConfirmBlock(confirm: (String?, String?) -> Unit): MTKPopupWithInput { _confirmBlock = confirm; return this }
	fun setCancelBlock(cancel: () -> Unit): MTKPopupWithInput { _cancelBlock = cancel; return this }
	fun setDismissBlock(dismiss: () -> Unit): MTKPopupWithInput { _dismissBlock = dismiss; return this }

	fun setConfirmButtonText(confirm: String): MTKPopupWithInput { positive = confirm; return this }
	fun addCancelButtonText(cancelText: String?): MTKPopupWithInput {
		// A null label is stored as the "DEFAULT" marker, which onCreateDialog turns into the
		// shared cancel text.
		negative = cancelText ?: run {
			"DEFAULT"
		}
		return this
	}

	fun setConfirmButtonColor(i: Int):MTKPopupWithInput { positiveColor = i ; return this }
	fun setCancelButtonColor(i: Int):MTKPopupWithInput { negativeColor = i ; return this }

	fun setDismissOnOutSideTap(tapToDismiss: Boolean): MTKPopupWithInput {
		this.outsideTapToDismiss = tapToDismiss
		return this
	}

	fun setInput1(text: String?, placeHolderText: String?, inputType: Int) : MTKPopupWithInput {
		this.placeholder1 = placeHolderText
		this.inputType1 = inputType
		this.text1 = text
		return this
	}

	fun setInput1MaxCharCount(count: Int): MTKPopupWithInput {
		this.maxCharCount1 = count
		return this
	}

	fun setInput2MaxCharCount(count: Int): MTKPopupWithInput {
		this.maxChatCount2 = count
		return this
	}

	fun setInput2(text: String?, placeHolderText: String?, inputType: Int): MTKPopupWithInput {
		this.placeholder2 = placeHolderText
		this.inputType2 = inputType
		this.text2 = text
		return this
	}

	fun setInput1Enabled(enabled: Boolean): MTKPopupWithInput {
		this.editText1Editable = enabled
		return this
	}

	fun setInput2Endabled(enabled: Boolean): MTKPopupWithInput {
		this.editText2Editable = enabled
		return this
	}

	fun showWithContext(context: Context) {
		// The cast throws ClassCastException unless the context is an AppCompatActivity.
		val activity = context as AppCompatActivity
		return this.show(activity.supportFragmentManager, "")
	}
	fun showWithActivity(activity: Activity) {
		val sActivity = activity as FragmentActivity
		return this.show(sActivity.supportFragmentManager, "")
	}
	fun showWithActivity(activity: FragmentActivity) {
		return this.show(activity.supportFragmentManager, "")
	}

	override fun onStart() {
		super.onStart()
		// Button colours are applied here because the AlertDialog buttons exist only after the
		// dialog starts; the positive button falls back to primaryColor, while the negative keeps
		// its theme colour unless one was set.
		positiveColor?.let {
			(dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(it)
		} ?: run {
			(dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.primaryColor))
		}
		negativeColor?.let {
			(dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(it)
		}

		(dialog as AlertDialog).setCanceledOnTouchOutside(outsideTapToDismiss)
	}

	/**
	 * Committing with state loss lets the dialog be added even after the activity saved its state,
	 * but then it may not be restored.
	 */
	override fun show(manager: FragmentManager, tag: String?) {
		val fragmentTransaction = manager.beginTransaction()
		fragmentTransaction.add(this, tag)
		fragmentTransaction.commitAllowingStateLoss()
	}
}
