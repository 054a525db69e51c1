/*
 * A chained builder for a dialog with up to two text fields. Each setter stores its value and
 * returns the popup, so the calls chain. showWithContext then builds one EditText per filled slot,
 * in slot order, and shows the dialog. On confirm, the fields' current texts go to the confirm
 * block in that same order.
 */
package io.lorralor.sharedmodule.widget

import android.app.AlertDialog
import android.content.Context
import android.widget.EditText
import android.widget.LinearLayout

/** A popup that asks for one or two values; confirm hands on what was typed, cancel nothing. */
class MTKPopupWithInput {
    private class Input(val value: String?, val hint: String?, val inputType: Int)

    private var body: String? = null
    /**
     * Two fixed slots. Setting only input2 yields one field, and the confirm list then has a
     * single entry.
     */
    private val inputs = arrayOfNulls<Input>(2)
    private var confirmText: String? = null
    private var cancelText: String? = null
    private var cancelBlock: () -> Unit = {}
    private var confirmBlock: (List<String>) -> Unit = {}

    fun setBodyText(text: String?) = apply { body = text }
    fun setInput1(value: String?, hint: String?, inputType: Int) = apply { inputs[0] = Input(value, hint, inputType) }
    fun setInput2(value: String?, hint: String?, inputType: Int) = apply { inputs[1] = Input(value, hint, inputType) }
    fun setConfirmButtonText(text: String?) = apply { confirmText = text }
    fun addCancelButtonText(text: String?) = apply { cancelText = text }
    fun setCancelBlock(block: () -> Unit) = apply { cancelBlock = block }
    fun setConfirmBlock(block: (List<String>) -> Unit) = apply { confirmBlock = block }

    fun showWithContext(context: Any?): AlertDialog {
        // Throws ClassCastException when context is not an Android Context.
        context as Context
        val fields = inputs.filterNotNull().map { input ->
            EditText(context).apply {
                setText(input.value)
                hint = input.hint
                // An inputType of 0 keeps EditText's default type.
                if (input.inputType != 0) this.inputType = input.inputType
            }
        }
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            fields.forEach { addView(it) }
        }
        return AlertDialog.Builder(context)
            .setMessage(body)
            .setView(layout)
            .setPositiveButton(confirmText ?: "OK") { _, _ -> confirmBlock(fields.map { it.text.toString() }) }
            .setNegativeButton(cancelText ?: "Cancel") { _, _ -> cancelBlock() }
            .setOnCancelListener { cancelBlock() }
            .show()
    }
}
