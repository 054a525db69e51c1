/*
 * issueWebToken posts to the path "issueWebToken" with an empty body, and the postman adds the
 * session token and parses the answer as WebTokenResult. The callback gets onComplete with state
 * and webToken only when the code is SUCCESS and the parsed result is a WebTokenResult. Otherwise
 * onFailure carries the result's code and text.
 */
package com.callalin.core_ktx.auth

import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core.requestpostman.request.NXToySimpleRequest
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core_ktx.core.networking.NXPError

/** Calls to the auth server. */
object NXPAuth {
    interface EncryptForIdentityVerificationCallback {
        fun onComplete(state: String, webToken: String)
        fun onFailure(error: NXPError)
    }

    class WebTokenResult : NXToyResult(0, "", "", NXToyRequestTag.IssueWebToken.value) {
        /**
         * Gson fills this from the answer's "result" object; an answer without it keeps the
         * empty-string defaults.
         */
        var result = WebToken()

        class WebToken {
            var state: String = ""
            var webToken: String = ""
        }
    }

    /** Issues a web token for the signed-in session, for the identity-verification page; answers on the main thread. */
    fun issueWebToken(callback: EncryptForIdentityVerificationCallback) {
        val request = NXToySimpleRequest("issueWebToken", NXToyRequestTag.IssueWebToken.value, WebTokenResult::class.java)
        NXToyRequestPostman.getInstance().postRequest(request) { result ->
            if (result.errorCode == NXToyErrorCode.SUCCESS.code && result is WebTokenResult) {
                callback.onComplete(result.result.state, result.result.webToken)
            } else {
                callback.onFailure(NXPError(result.errorCode, result.errorText))
            }
        }
    }
}
