/*
 * Runs a parental identity verification flow. It first checks for a valid session whose login type
 * is a main provider type. If there is one, it requests a state and web token, then opens the
 * identity verification page aimed at the parent. Every result passes through a confirmation
 * dialog before reaching the callback: a token failure, a cancel or error from the page, or a
 * session that is missing or not a main provider type. Only success skips the dialog and hands the
 * key straight to the callback.
 */
package com.callalin.platform.ui.auth

import android.app.Activity
import com.callalin.core.auth.AuthErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.auth.NXPAuth
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.iiv.NUIInsignIdentityVerification
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager

public class NUIAuth {

    public interface VerifyParentalIdentityCallback {
        public fun onSuccess(iivKey: String)
        public fun onFailure(error: NUIError)
    }

    /**
     * Both the confirm button and the cancel listener run confirmBlock, so the caller's result is
     * delivered whether the user confirms or cancels the dialog.
     */
    internal fun showConfirmDialog(activity: Activity, message: String, confirmBlock: () -> Unit) {
        val dialog = NUIAlertDialog(activity)

        dialog.setMessage(message)
        dialog.setPositiveButton(NUILocaleManager.localizedContext(activity).getString(R.string.confirm)) { view ->
            confirmBlock()
        }
        dialog.setOnCancelListener { view ->
            confirmBlock()
        }
        dialog.show()
    }

    /**
     * 유효한 세션이 없거나 메인 프로바이더 로그인이 아닌 경우 안내 후 해당 상태를 에러로 전달하고,
     * 보호자 본인 인증 과정 중 에러 발생 시 해당 에러 사유를 전달한다.
     *
     * @param activity 보호자 본인 인증 페이지가 노출될 액티비티
     * @param callback 보호자 본인 인증 결과를 성공/실패하였을 때 전달할 콜백
     */
    public fun verifyParentalIdentity(activity: Activity, callback: VerifyParentalIdentityCallback) {
        val currentSession = NXToySessionManager.getInstance().getValidSession()
        // The verification page is reached only when a session exists and its type is a main
        // provider type; guests and logged-out users fall to the else branch.
        if(currentSession != null && NXToyLoginType.isMainProviderType(currentSession.type)) {
            NXPAuth.issueWebToken(object : NXPAuth.EncryptForIdentityVerificationCallback {
                override fun onComplete(state: String, webToken: String) {
                    // handleSuccess and handleFailure are passed as references to this anonymous
                    // callback's private functions, so they capture activity and callback from the
                    // enclosing call.
                    NUIInsignIdentityVerification().showPage(
                        activity = activity,
                        target = NUIInsignIdentityVerification.Target.PARENT,
                        state = state, webToken = webToken,
                        successBlock = ::handleSuccess, failureBlock = ::handleFailure
                    )
                }

                override fun onFailure(error: NXPError) {
                    val errorMessage = NUILocaleManager.localizedContext(activity).getString(R.string.npres_common_error_retry_message)
                    // The dialog shows the localized retry message with the error code in
                    // parentheses, while the error sent to the callback keeps the raw error text
                    // as its detail.
                    showConfirmDialog(activity, "$errorMessage (${error.errorCode})"
                    ) { callback.onFailure(NUIError(code = error.errorCode, message = errorMessage, detail = error.errorText)) }
                    ToyLog.e(Authentication.AUTHENTICATION, "[Fail] issueWetToken. errorCode:${error.errorCode} errorText:${error.errorText}")
                }

                private fun handleSuccess(iivKey: String) {
                    callback.onSuccess(iivKey)
                }

                private fun handleFailure(error: NUIError) {
                    // Example: a UserCancel code becomes VerifyParentalIdentityCancel, with the
                    // localized parental cancel message as both message and detail; any other code
                    // is copied into a new NUIError with its fields unchanged.
                    val verifyParentalIdentityError = when(error.code) {
                        AuthErrorCode.UserCancel.value -> {
                            NUIError(
                                code = AuthErrorCode.VerifyParentalIdentityCancel.value,
                                message = NUILocaleManager.localizedContext(activity).getString(R.string.npres_parental_iv_cancel_message),
                                detail = NUILocaleManager.localizedContext(activity).getString(R.string.npres_parental_iv_cancel_message)
                            )
                        }
                        else -> {
                            NUIError(
                                code = error.code,
                                message = error.message,
                                detail = error.detail
                            )
                        }
                    }

                    showConfirmDialog(activity, "${verifyParentalIdentityError.message} (${verifyParentalIdentityError.code})"
                    ) { callback.onFailure(verifyParentalIdentityError) }
                }
            })
        } else {
            // 보호자인증 비회원 또는 계정 없는 경우(안내 문구 노출)
            val notUsedGuestUserCode =  AuthErrorCode.NotUsedGuestUserOrNotLoggedInUser.value
            // The same localized message is used as both message and detail, and the dialog
            // appends the error code in parentheses.
            val notUsedGuestUserMessage =
            NUILocaleManager.localizedContext(activity).getString(R.string.npres_not_used_guest_user_or_not_logined_user_message)
            showConfirmDialog(activity,"$notUsedGuestUserMessage ($notUsedGuestUserCode)"
            ) { callback.onFailure(NUIError(code = notUsedGuestUserCode, message = notUsedGuestUserMessage, detail = notUsedGuestUserMessage)) }
        }
    }
}
