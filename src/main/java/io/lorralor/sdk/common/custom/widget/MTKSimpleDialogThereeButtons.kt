/*
 * Shows a dialog fragment with two or three buttons, each running an optional callback passed to
 * the constructor, plus a callback when the dialog closes. onCreateDialog builds an AlertDialog
 * from the constructor values. onStart then colors the buttons, since the dialog has been shown by
 * then, and onDismiss runs dismissBlock after the framework's own handling. The color arguments
 * are color ints given straight to setTextColor, not resource ids.
 */
package io.lorralor.sdk.common.custom.widget

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import io.lorralor.sdk.common.R

class MTKSimpleDialogThereeButtons(val title: String? = null, val text: String? = null,
                                   val positive: String? = null, val positiveColor: Int? = null,
                                   val negative: String? = null, val negativeColor: Int? = null,
                                   val neutral: String? = null, val neutralColor: Int? = null,
                                   var positiveBlock: (() -> Unit)? = null,
                                   var negativeBlock: (() -> Unit)? = null,
                                   var neutralBlock: (() -> Unit)? = null,
                                   var dismissBlock: (() -> Unit)? = null): DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The texts and blocks are not saved, so a dialog restored after recreation closes itself.
        if (savedInstanceState != null) dismissAllowingStateLoss()
        // With no attached activity no dialog can be built, so an IllegalAccessException is thrown
        // instead.
        return activity?.let {
            val builder = AlertDialog.Builder(it)
            title?.let { builder.setTitle(it) }
            text?.let { builder.setMessage(it) }
            // The positive and negative buttons are always added, a null label falling back to a
            // shared string resource; the neutral one only with its label.
            positive?.let { builder.setPositiveButton(it) { _, _ -> positiveBlock?.invoke() } } ?: run { builder.setPositiveButton(getString(R.string.common_text_ok)) { _, _ -> positiveBlock?.invoke() } }

            negative?.let { builder.setNegativeButton(it) { _, _ -> negativeBlock?.invoke() } } ?: run { builder.setNegativeButton(getString(R.string.common_text_cancel)) { _, _ -> negativeBlock?.invoke() } }

            neutral?.let { builder.setNeutralButton(it) { _, _ -> neutralBlock?.invoke() } }

            builder.create()
        } ?: throw IllegalAccessException("need")
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // This runs on every dismissal, including a button press, which closes an AlertDialog by
        // itself, and the self-close of a restored dialog.
        dismissBlock?.invoke()
    }

    override fun onStart() {
        super.onStart()
        (dialog as AlertDialog?)!!.let {
            it.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(positiveColor ?: resources.getColor(R.color.primaryColor))
            it.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(negativeColor ?: resources.getColor(R.color.base2TextColor))
            it.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(neutralColor ?: resources.getColor(R.color.base2TextColor))
        }
    }

}
