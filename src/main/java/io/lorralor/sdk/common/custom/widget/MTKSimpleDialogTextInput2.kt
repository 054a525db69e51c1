/*
 * Shows a modal AlertDialog with two text fields and otherwise works like the one-field variant.
 * onCreateDialog inflates the two-field layout, keeps both fields and wires the buttons, and
 * onStart colors the buttons once they exist. On the positive button, confirmResultBlock receives
 * the first field's text, then the second's. The negative button calls cancelBlock, and any
 * dismissal then calls dismissBlock. The recreated instance holds only defaults and closes itself.
 */
package io.lorralor.sdk.common.custom.widget

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import io.lorralor.sdk.common.R

/**
 * All-default parameters give Kotlin's no-argument constructor, so a restored fragment gets null
 * texts and blocks.
 */
class MTKSimpleDialogTextInput2(
    val title: String? = null,
    val text: String? = null,
    val positive: String? = null,
    val positiveColor: Int? = null,
    val placeHolderText1: String = "",
    val placeHolderText2: String = "",
    val negative: String? = null,
    val negativeColor: Int? = null,
    var confirmResultBlock : ((String, String)->Unit)? = null,
    var cancelBlock : (()->Unit)? = null,
    var dismissBlock : (()->Unit)? = null
) : DialogFragment() {

    var v:View?=null
    var editText1:EditText?=null
    var editText2:EditText?=null
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The texts and blocks are not saved, so a dialog restored after recreation closes itself.
        if (savedInstanceState != null) dismissAllowingStateLoss()
        // Creation needs an attached activity for inflation and the builder, and throws without
        // one.
        return activity?.let { a ->
            v = View.inflate(activity, R.layout.mtk_edittext_dialog_layout2, null)
            editText1 = v?.findViewById(R.id.edit_text1)
            editText2 = v?.findViewById(R.id.edit_text2)

            editText1?.apply { hint = placeHolderText1 }
            // The second field is made visible here whatever its visibility in the layout, so this
            // dialog always shows both inputs.
            editText2?.apply { hint = placeHolderText2; visibility = View.VISIBLE }
            AlertDialog.Builder(a).apply {
                title?.let { t -> setTitle(t) }
                text?.let { s->  setMessage(s) }
                // A null label falls back to the shared OK string, and both fields are read at
                // click time, in the order the block's parameters expect.
                positive?.let {
                        s->
                    setPositiveButton(s, DialogInterface.OnClickListener { dialog, id ->
                        confirmResultBlock?.invoke(editText1?.text.toString(), editText2?.text.toString())
                    })
                }?:setPositiveButton(getString(R.string.common_text_ok), DialogInterface.OnClickListener { dialog, id ->
                    confirmResultBlock?.invoke(editText1?.text.toString(), editText2?.text.toString())
                })
                negative?.let {
                    setNegativeButton(it, DialogInterface.OnClickListener { dialog, id ->
                        cancelBlock?.invoke()
                    })
                }?:setNegativeButton(getString(R.string.common_text_cancel), DialogInterface.OnClickListener { dialog, id ->
                    cancelBlock?.invoke()
                })
                setView(v)
            }.create()
        } ?: throw IllegalAccessException("need")
    }

    /**
     * Buttons dismiss the dialog after their listener, so dismissBlock runs after
     * confirmResultBlock or cancelBlock, and also after back-press or outside-touch cancels.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissBlock?.invoke()
    }

    override fun onStart() {
        super.onStart()
        // A null color falls back to primaryColor for the positive button and base2TextColor for
        // the negative one; the dialog must already exist when this runs.
        positiveColor?.let {
            (dialog as AlertDialog?)!!
                .getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(it)
        }?: (dialog as AlertDialog?)!!
            .getButton(AlertDialog.BUTTON_POSITIVE)
            .setTextColor(resources.getColor(R.color.primaryColor))
        negativeColor?.let {
            (dialog as AlertDialog?)!!
                .getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(it)
        }?:(dialog as AlertDialog?)!!
            .getButton(AlertDialog.BUTTON_NEGATIVE)
            .setTextColor(resources.getColor(R.color.base2TextColor))

    }
}
