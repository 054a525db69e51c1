/*
 * A chained builder for an AlertDialog with a title, a body and up to three buttons. Each setter
 * stores its value and returns the popup. showWithContext adds a button only for the texts that
 * were set and shows the dialog.
 */
package io.lorralor.sharedmodule.widget

import android.app.AlertDialog
import android.content.Context

/** A popup with a title, a body and up to three buttons, each running its block. */
class SimplePopup {
    private var title: String? = null
    private var body: String? = null
    private var cancelText: String? = null
    private var confirmText: String? = null
    private var thirdText: String? = null
    private var cancelBlock: () -> Unit = {}
    private var confirmBlock: () -> Unit = {}
    private var thirdBlock: () -> Unit = {}
    /**
     * Passed to setCancelable: false blocks both the back key and outside taps.
     */
    private var dismissOnOutsideTap = true

    fun setTitleText(text: String?) = apply { title = text }
    fun setBodyText(text: String?) = apply { body = text }
    fun addCancelButtonText(text: String?) = apply { cancelText = text }
    fun setConfirmButtonText(text: String?) = apply { confirmText = text }
    fun setThirdButtonText(text: String?) = apply { thirdText = text }
    fun setCancelBlock(block: () -> Unit) = apply { cancelBlock = block }
    fun setConfirmBlock(block: () -> Unit) = apply { confirmBlock = block }
    fun setThirdButtonBlock(block: () -> Unit) = apply { thirdBlock = block }
    fun setDismissOnOutSideTap(dismiss: Boolean) = apply { dismissOnOutsideTap = dismiss }

    fun showWithContext(context: Context): AlertDialog {
        val builder = AlertDialog.Builder(context).setTitle(title).setMessage(body).setCancelable(dismissOnOutsideTap)
        // A button exists only when its text was set, so a popup built with no texts has no
        // buttons. Setting a block alone adds nothing.
        confirmText?.let { builder.setPositiveButton(it) { _, _ -> confirmBlock() } }
        cancelText?.let { builder.setNegativeButton(it) { _, _ -> cancelBlock() } }
        thirdText?.let { builder.setNeutralButton(it) { _, _ -> thirdBlock() } }
        return builder.show()
    }
}
