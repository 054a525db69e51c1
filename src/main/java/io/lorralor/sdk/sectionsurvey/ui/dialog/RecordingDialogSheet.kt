package io.lorralor.sdk.sectionsurvey.ui.dialog

import android.app.Dialog
import android.view.Gravity
import android.view.ViewGroup

import io.lorralor.sdk.sectionsurvey.R

/** Shows a recording dialog's layout as a sheet at the bottom of the screen that only its own buttons close. */
internal fun Dialog.setBottomSheetContent(layoutId: Int) {
    setContentView(layoutId)
    window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    window?.setGravity(Gravity.BOTTOM)
    window?.setWindowAnimations(R.style.QuestionDialogAnimation)
    setCancelable(false)
}
