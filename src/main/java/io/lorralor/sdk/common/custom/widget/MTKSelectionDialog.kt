/*
 * A DialogFragment that lists strings and reports which one was tapped. Callers chain
 * setTitleText, setItems and setSelectionBlock before showing it. Tapping a row triggers haptic
 * feedback on the list and calls the block with the row's index. Both show paths commit allowing
 * state loss.
 */
package io.lorralor.sdk.common.custom.widget

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import io.lorralor.sdk.common.util.Util

class MTKSelectionDialog: DialogFragment() {

    /**
     * These are held only in the instance and set through the chained setters before the dialog is
     * shown.
     */
    private var _title: String? = null
    private var _items: Array<String>? = null
    private var _selectionBlock: ((Int) -> Unit)? = null

    var titleColor: Int? = null

    var outsideTapToDismiss = true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The texts and blocks are not saved, so a dialog restored after recreation closes itself.
        if (savedInstanceState != null) dismissAllowingStateLoss()
        activity?.let {
            val builder = AlertDialog.Builder(it)

            val dialog = builder.setTitle(_title)
                .setItems(_items) { dialog: DialogInterface, which: Int ->
                    val d = (dialog as AlertDialog)
                    val listV = d.listView
                    Util.addHaptic(listV)
                    _selectionBlock?.invoke(which)
                }
                .create()
            return dialog
        }
        // Reached only when the fragment has no activity to build the dialog with.
        throw IllegalAccessException("need")
    }

    fun setTitleText(title: String): MTKSelectionDialog {
        _title = title
        return this
    }

    fun setItems(items: Array<String>): MTKSelectionDialog {
        _items = items
        return this
    }

    fun setSelectionBlock(block: (Int) -> Unit): MTKSelectionDialog {
        _selectionBlock = block
        return this
    }

    /**
     * The context must be a FragmentActivity, or the cast fails. The dialog is added under an
     * empty tag.
     */
    fun showWithContext(context: Context) {
        (context as FragmentActivity).supportFragmentManager.let { show(it, "") }
    }

    /**
     * Committing with state loss lets this run after the host has saved its state, where a plain
     * commit would throw.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commitAllowingStateLoss()
    }

}
