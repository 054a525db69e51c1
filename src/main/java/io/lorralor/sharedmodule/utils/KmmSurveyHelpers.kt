package io.lorralor.sharedmodule.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import io.lorralor.sharedmodule.manager.KmmSurveyValidationManager
import io.lorralor.sharedmodule.model.KmmConstants
import io.lorralor.sharedmodule.model.KmmSurveyQuestion

/** Runtime permissions of the survey screens. */
object KmmPermissionManger {
    /** All granted answers true; otherwise the user is told and it answers false. */
    fun handleDeniedPermissions(activity: Activity, permissions: Array<out String>, grantResults: IntArray, callback: (Boolean) -> Unit) {
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        if (!granted) Toast.makeText(activity, "Permission denied: " + permissions.joinToString { it.substringAfterLast('.') }, Toast.LENGTH_SHORT).show()
        callback(granted)
    }

    /** Whether the media permissions are held; when not, asks for them (the result comes to the activity). */
    fun getAllMediaUploadPermissions(context: Context, callback: ((Boolean) -> Unit)? = null): Boolean {
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        val missing = permissions.filter { context.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isNotEmpty() && context is Activity) {
            context.requestPermissions(missing.toTypedArray(), KmmConstants.ALL_MEDIA_UPLOAD_PERMISSION_REQUEST_CODE)
        }
        callback?.invoke(missing.isEmpty())
        return missing.isEmpty()
    }
}

/** Texts of the survey screens. */
object KmmSurveyUtil {
    /** The guide under a question: how to answer it. */
    fun getGuideDescription(context: Context, question: KmmSurveyQuestion?): CharSequence = when (question?.questionType) {
        KmmSurveyValidationManager.TYPE_CONSTANT_SUM -> "Make the values add up to " + (question.question?.fillBlankRule?.totalNumber?.let {
            if (it % 1.0 == 0.0) it.toLong().toString() else it.toString() } ?: "the total")
        KmmConstants.TYPE_IMAGE_UPLOAD -> "Attach a photo or a video"
        KmmConstants.TYPE_INFO -> ""
        else -> "Choose one"
    }
}
