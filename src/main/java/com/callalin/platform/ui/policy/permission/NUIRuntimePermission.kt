/*
 * Keeps one pending callback per request code. A request stores its callback and then calls
 * Activity.requestPermissions; onRequestPermissionsResult removes the entry and calls it with the
 * answer. A second request with the same code before the answer replaces the first callback, and
 * an answer for a code with no entry is ignored. requestPermissionsInternal only turns a
 * NUIRequestPermissionInfo's list into an array.
 */
package com.callalin.platform.ui.policy.permission

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.result.NXToyResult

/**
 * Runtime permissions: asks Android with Activity.requestPermissions and keeps each callback by its request code
 * until the host activity hands the answer on (onRequestPermissionsResult, through NPAccount).
 */
object NUIRuntimePermission {
    private val pending = mutableMapOf<Int, (Int, Array<String>, IntArray) -> Unit>()

    fun requestPermissionsInternal(activity: Activity, info: NUIRequestPermissionInfo, requestCode: Int, callback: (Int, Array<String>, IntArray) -> Unit) {
        requestPermissionsWithoutExplanation(activity, info.permissions.toTypedArray(), requestCode, callback)
    }

    fun requestPermissionsWithoutExplanation(activity: Activity, permissions: Array<String>, requestCode: Int, callback: (Int, Array<String>, IntArray) -> Unit) {
        // Stored before asking, so the answer, whenever it comes back, finds the callback.
        pending[requestCode] = callback
        activity.requestPermissions(permissions, requestCode)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // remove rather than get, so each stored callback runs at most once.
        pending.remove(requestCode)?.invoke(requestCode, permissions, grantResults)
    }

    fun checkGrantedPermission(context: Context, permission: String): Boolean =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    fun isPermissionFromManifest(context: Context, permission: String): Boolean {
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
        // requestedPermissions is null when the manifest declares none, and that counts as not
        // declared.
        return info.requestedPermissions?.contains(permission) == true
    }

    /** Explains why the permissions are needed; agreeing answers SUCCESS, declining answers PERMISSION_DENIED. */
    fun showPermissionConfirmDialog(activity: Activity, permissions: Array<String>, callback: (NXToyResult) -> Unit) {
        // Not cancelable, so the user must pick a button before the dialog closes; both results
        // carry request tag 0. The message shows each permission after its last dot, so
        // android.permission.CAMERA appears as CAMERA.
        AlertDialog.Builder(activity)
            .setMessage("This app asks for: " + permissions.joinToString { it.substringAfterLast('.') })
            .setPositiveButton(android.R.string.ok) { _, _ -> callback(NXToyResult(NXToyErrorCode.SUCCESS.code, "", "", 0)) }
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                callback(NXToyResult(NXToyErrorCode.PERMISSION_DENIED.code, "permission denied", "", 0))
            }
            .setCancelable(false)
            .show()
    }
}
