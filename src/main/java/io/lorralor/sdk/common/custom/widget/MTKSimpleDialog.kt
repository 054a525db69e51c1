/*
 * A DialogFragment showing an optional title and message with a positive button and, unless
 * oneButton is set, a negative button. Labels that are not given fall back to the common ok and
 * cancel strings. Each button runs its own block, and dismissBlock runs whenever the dialog is
 * dismissed. onStart colors the buttons after the dialog exists, using the given colors or
 * primaryColor and base2TextColor.
 */
package io.lorralor.sdk.common.custom.widget

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import io.lorralor.sdk.common.R

class MTKSimpleDialog(
    val title: String? = null,
    val text: String? = null,
    val positive: String? = null,
    val positiveColor: Int? = null,
    val negative: String? = null,
    val negativeColor: Int? = null,
    val oneButton: Boolean = false,
    var confirmBlock: (() -> Unit)? = null,
    var cancelBlock: (() -> Unit)? = null,
    var dismissBlock: (() -> Unit)? = null): DialogFragment()
{
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The texts and blocks are not saved, so a dialog restored after recreation closes itself.
        if (savedInstanceState != null) dismissAllowingStateLoss()
        activity?.let {
            val builder = AlertDialog.Builder(it)
            if (title != null)
                builder.setTitle(title)

            if (text != null)
                builder.setMessage(text)

            // A given positive label is used as is; otherwise the button reads ok. Both cases run
            // confirmBlock.
            if (positive != null) {
                if (builder.setPositiveButton(positive) { dialog, id ->
                        confirmBlock?.invoke()
                    } == null)
                    builder.setPositiveButton(getString(R.string.common_text_ok)) { dialog, id ->
                        confirmBlock?.invoke()
                    }
            } else {
                builder.setPositiveButton(getString(R.string.common_text_ok)) { dialog, id ->
                    confirmBlock?.invoke()
                }
            }

            // With oneButton set, no negative button is added, and onStart also skips coloring it.
            if (!oneButton) {
                if (negative != null) {
                    if (builder.setNegativeButton(negative) { dialog, id ->
                            cancelBlock?.invoke()
                        } == null)
                        builder.setNegativeButton(getString(R.string.common_text_cancel)) { dialog, id ->
                            cancelBlock?.invoke()
                        }
                } else
                    builder.setNegativeButton(getString(R.string.common_text_cancel)) { dialog, id ->
                        cancelBlock?.invoke()
                    }
            }
            return builder.create()
        }
        throw IllegalAccessException("need")
    }

    /**
     * Button presses dismiss an AlertDialog, so after a tap on confirm, confirmBlock runs first
     * and then dismissBlock.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissBlock?.invoke()
    }

    /**
     * getButton returns the buttons only once the dialog has been created, so the coloring is done
     * here rather than in onCreateDialog.
     */
    override fun onStart() {
        super.onStart()
        if (positiveColor != null)
            (getDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(positiveColor)
        else
            (getDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(resources.getColor(R.color.primaryColor))

        if (!oneButton) {
            if (negativeColor != null)
                (getDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(negativeColor)
            else
                (getDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(resources.getColor(R.color.base2TextColor))
        }
    }

}
