/*
 * A dialog fragment that builds an AlertDialog from values collected through chained setters. The
 * setters only store the title, body, button labels, colors and callbacks in fields.
 * onCreateDialog reads those fields to build the dialog, so they must be set before the fragment
 * is shown. onStart applies button colors, outside-touch cancelling and debug styling once the
 * buttons exist. onDismiss then runs the dismiss callback. show is overridden to commit the
 * fragment with commitAllowingStateLoss.
 */
package io.lorralor.sdk.common.custom.widget

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Spanned
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import io.lorralor.sdk.common.R
import io.lorralor.sdk.common.util.Util

class MTKPopup: DialogFragment() {
    /**
     * Read in two places: onStart uses it for setCanceledOnTouchOutside, and every button handler
     * dismisses explicitly only when this is false.
     */
    var outsideTapToDismiss = true
    var debugFeature = false
    var positive: String? = null
    var negative: String? = null
    var thirdText: String? = null
    var positiveColor: Int? = null
    var negativeColor: Int? = null
    var thirdColor: Int? = null
    /**
     * These fields are private and are read only when the dialog is built or dismissed; changing
     * them after creation does not update a visible dialog.
     */
    private var _title: String? = null
    private var _text: String? = null
    private var _spannedText: Spanned? = null
    private var _confirmBlock: (()->Unit)? = null
    private var _cancelBlock: (()->Unit)? = null
    private var _dismissBlock: (()->Unit)? = null
    private var _thirdButtonBlock: (()->Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog is built only while the fragment is attached to an activity; otherwise an
        // IllegalAccessException is thrown.
        return activity?.let { it ->
            val builder = AlertDialog.Builder(it)
            _title?.let { builder.setTitle(it) }
            // Plain text wins. The Spanned body is used only when _text is null, so if both are
            // set the Spanned body is ignored.
            _text?.let { builder.setMessage(it) } ?: _spannedText?.let {
                builder.setMessage(it)
            }
            // A positive button is added in both branches. Without custom text, it uses the
            // common_text_ok string and has the same handler.
            if (positive != null) {
                builder.setPositiveButton(positive) { dialog, _ ->
                    val button = (dialog as AlertDialog).getButton(Dialog.BUTTON_POSITIVE)
                    Util.addHaptic(button)
                    _confirmBlock?.invoke()

                    if (!outsideTapToDismiss) {
                        dialog.dismiss()
                    }
                }
            } else {
                builder.setPositiveButton(context?.resources?.getString(R.string.common_text_ok)) { dialog, _ ->
                    val button = (dialog as AlertDialog).getButton(Dialog.BUTTON_POSITIVE)
                    Util.addHaptic(button)
                    _confirmBlock?.invoke()

                    if (!outsideTapToDismiss) {
                        dialog.dismiss()
                    }
                }
            }
            // No negative button exists unless addCancelButtonText was called. The "DEFAULT"
            // marker is replaced with the localized cancel string. Unlike the other buttons, this
            // handler does not pass the button to Util.addHaptic.
            if (negative != null) {
                builder.setNegativeButton(
                    if (negative == "DEFAULT") context?.resources?.getString(R.string.common_text_cancel)
                    else negative
                ) { dialog, _ ->
                    _cancelBlock?.invoke()

                    if (!outsideTapToDismiss) {
                        dialog.dismiss()
                    }
                }
            }
            // The neutral button appears only when third-button text was set, whether or not a
            // callback was given.
            if (thirdText != null) {
                builder.setNeutralButton(thirdText) {dialog, _ ->
                    val button = (dialog as AlertDialog).getButton(Dialog.BUTTON_NEUTRAL)
                    Util.addHaptic(button)
                    _thirdButtonBlock?.invoke()

                    if (!outsideTapToDismiss) {
                        dialog.dismiss()
                    }
                }
            }

            builder.create()
        } ?: throw IllegalAccessException("need")
    }
    /**
     * Runs for every dismissal, including after a button tap, so a confirm tap fires the confirm
     * block first and then the dismiss block.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        _dismissBlock?.invoke()
    }

    fun setTitleText(title: String): MTKPopup {
        _title = title
        return this
    }
    fun setBodyText(body: String): MTKPopup {
        _text = body
        return this
    }
    fun setBodyText(body: Spanned): MTKPopup {
        _spannedText = body
        return this
    }
    fun setConfirmBlock(confirm: () -> Unit): MTKPopup {
        _confirmBlock = confirm
        return this
    }
    fun setCancelBlock(cancel: () -> Unit): MTKPopup {
        _cancelBlock = cancel
        return this
    }
    fun setDismissBlock(dismiss: () -> Unit): MTKPopup {
        _dismissBlock = dismiss
        return this
    }
    fun setThirdButtonBlock(third: () -> Unit): MTKPopup {
        _thirdButtonBlock = third
        return this
    }
    fun setConfirmButtonText(confirm: String): MTKPopup {
        this.positive = confirm
        return this
    }
    /**
     * A null argument becomes "DEFAULT", which onCreateDialog turns into the localized cancel
     * text; passing the literal string "DEFAULT" has the same effect.
     */
    fun addCancelButtonText(cancelText: String?): MTKPopup {
        this.negative = cancelText ?: "DEFAULT"
        return this
    }
    fun setThirdButtonText(third: String): MTKPopup {
        this.thirdText = third
        return this
    }
    fun setConfirmButtonColor(@ColorInt i:Int): MTKPopup {
        this.positiveColor = i
        return this
    }
    fun setCancelButtonColor(@ColorInt i:Int): MTKPopup {
        this.negativeColor = i
        return this
    }
    fun setThirdButtonColor(@ColorInt i:Int): MTKPopup {
        this.thirdColor = i
        return this
    }
    fun setDismissOnOutSideTap(tapToDismiss: Boolean): MTKPopup {
        this.outsideTapToDismiss = tapToDismiss
        return this
    }
    /**
     * Shows the dialog only when the context is a FragmentActivity; any other context does
     * nothing. The tag is an empty string.
     */
    fun showWithContext(context: Context) {
        if (context is FragmentActivity) {
            this.show(context.supportFragmentManager, "")
        }
    }
    /**
     * Makes onStart set the message text selectable and enlarge it to 22.
     */
    fun setDebugTextSelectable(): MTKPopup {
        debugFeature = true
        return this
    }

    override fun onStart() {
        super.onStart()
        // Button colors are set here because getButton returns the buttons only once the dialog is
        // shown. The positive button falls back to primaryColor, while the other buttons keep
        // their theme color when unset.
        if (positiveColor != null) {
            (dialog as AlertDialog).getButton(Dialog.BUTTON_POSITIVE).setTextColor(positiveColor!!)
        } else {
            (dialog as AlertDialog).getButton(Dialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.primaryColor))
        }
        if (negativeColor != null) {
            (dialog as AlertDialog).getButton(Dialog.BUTTON_NEGATIVE).setTextColor(negativeColor!!)
        }
        if (thirdColor != null) {
            (dialog as AlertDialog).getButton(Dialog.BUTTON_NEUTRAL).setTextColor(thirdColor!!)
        }
        (dialog as AlertDialog).setCanceledOnTouchOutside(outsideTapToDismiss)

        if (debugFeature) {
            // The message view is looked up by android.R.id.message, so nothing changes when no
            // body was set and no message view exists.
            dialog?.findViewById<TextView>(android.R.id.message)?.apply {
                setTextIsSelectable(true)
                textSize = 22f
            }
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Adds the fragment with commitAllowingStateLoss, so showing after the activity has saved
        // its state does not throw, but the dialog is not restored with that state.
        val ft: FragmentTransaction = manager.beginTransaction()
        ft.add(this, tag)
        ft.commitAllowingStateLoss()
    }
}
