package io.lorralor.sdk.sectionsurvey.ui.dialog

import android.app.Dialog
import android.media.MediaMetadataRetriever
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import io.lorralor.sdk.common.util.Util
import io.lorralor.sdk.sectionsurvey.R

/** Shows a recording dialog's layout as a sheet at the bottom of the screen that only its own buttons close. */
internal fun Dialog.setBottomSheetContent(layoutId: Int) {
    setContentView(layoutId)
    window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    window?.setGravity(Gravity.BOTTOM)
    window?.setWindowAnimations(R.style.QuestionDialogAnimation)
    setCancelable(false)
}

/** Changes one of the dialog's views on the main thread: the recording presenters call their views from their own threads. */
internal fun Dialog.onView(id: Int, change: View.() -> Unit) = Util.runOnMainThread { findViewById<View>(id)?.change() }

/** A recording's length in seconds, null when the file can't be read. */
internal fun recordingSeconds(path: String): Double? = try {
    MediaMetadataRetriever().run {
        setDataSource(path)
        extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toDoubleOrNull()?.div(1000)
    }
} catch (e: RuntimeException) {
    null
}
