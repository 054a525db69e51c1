/*
 * The views are made when the dialog is constructed and are placed in a vertical layout in
 * onCreate, so setMessage and setPositiveButton work before or after show. The button stays hidden
 * until setPositiveButton; a click dismisses first, then runs the listener, which may be null.
 */
package com.callalin.platform.ui.common

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/** An alert with a message and one button; the button runs its listener and dismisses the alert. */
class NUIAlertDialog(activity: Activity) : Dialog(activity) {
    /**
     * Padding values are in pixels.
     */
    private val messageView = TextView(activity).apply { setPadding(48, 48, 48, 24) }
    private val positiveButton = Button(activity).apply { visibility = View.GONE }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(messageView)
            addView(positiveButton)
        })
    }

    fun setMessage(message: String?) {
        messageView.text = message
    }

    fun setPositiveButton(text: String, listener: ((View) -> Unit)?) {
        positiveButton.text = text
        positiveButton.visibility = View.VISIBLE
        positiveButton.setOnClickListener { view ->
            dismiss()
            listener?.invoke(view)
        }
    }
}
