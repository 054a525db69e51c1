package com.callalin.platform.ui.auth.iiv

import android.app.Activity
import android.net.Uri
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.auth.AuthErrorCode
import com.callalin.platform.ui.model.NUIError
import standin.IdentityVerificationPage

/**
 * Opens the identity-verification page for a target with the web token's state, and hands on the key it verifies
 * with, or the error it ends with (a user who leaves the page cancels).
 */
class NUIInsignIdentityVerification {
    enum class Target(val value: String) {
        PARENT("parent"),
        SELF("self")
    }

    fun showPage(
        activity: Activity,
        target: Target,
        state: String,
        webToken: String,
        successBlock: (String) -> Unit,
        failureBlock: (NUIError) -> Unit,
    ) {
        val page = Uri.parse(NXPApplicationConfigManager.getInstance().serverUrl + "/iiv").buildUpon()
            .appendQueryParameter("target", target.value)
            .appendQueryParameter("state", state)
            .appendQueryParameter("webToken", webToken)
            .build()
        IdentityVerificationPage.open(activity, page) { iivKey ->
            activity.runOnUiThread {
                if (iivKey != null) successBlock(iivKey)
                else failureBlock(NUIError(code = AuthErrorCode.UserCancel.value, message = "cancel", detail = page.toString()))
            }
        }
    }
}
