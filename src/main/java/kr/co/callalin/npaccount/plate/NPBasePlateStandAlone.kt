/*
 * Provides the base-plate entry points, exposed to Java as static methods of the multifile class
 * NPBasePlate. Two of them post a request through NXToyRequestPostman and handle the reply in the
 * callback. On success they open a dialog. On failure they log the result and show an alert with
 * the server's error text on the UI thread. The account view needs no request: it reads the
 * current session directly.
 */
@file:JvmName("NPBasePlate")
@file:JvmMultifileClass

package kr.co.callalin.npaccount.plate

import android.app.Activity

import com.google.gson.Gson
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core.requestpostman.constants.NXToyLoginType
import com.callalin.core.session.NXToySessionManager
import com.callalin.core.session.model.NXToyTerm
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Policy
import com.callalin.core_ktx.core.log.model.Service
import com.callalin.npaccount.R
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.util.NUILocaleManager

import kr.co.callalin.npaccount.auth.request.NXToyGetTermsListRequest
import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult
import kr.co.callalin.npaccount.plate.request.NXToyGetGameInfoRequest
import kr.co.callalin.npaccount.plate.result.NXToyGameInfoResult
import kr.co.callalin.toy.android.ui.baseplate.NPGameInfoDialog
import kr.co.callalin.toy.android.ui.baseplate.NPTermsListDialog
import kr.co.callalin.toy.android.ui.baseplate.NPUserInfoDialog

/**
 * Fetches the terms list for the "baseplate" context and shows it in a dialog titled with title.
 */
fun showTermsList(activity: Activity, title: String) {
    val request = NXToyGetTermsListRequest("baseplate")
    NXToyRequestPostman.getInstance().postRequest(request) { result ->
        if (result.errorCode == NXToyErrorCode.SUCCESS.code) {
            // On a success code the result is cast to NXToyTermsListResult; a result of any other
            // type makes this cast throw.
            result as NXToyTermsListResult
            val terms = result.result

            // The terms list is not shown when any GDPR term is present
            val isGdprTerms = terms.terms.any { term -> term.exposureType == NXToyTerm.ExposureType.GDPR }
            if (isGdprTerms) {
                // This returns only from the callback lambda, so nothing is shown: neither a
                // dialog nor an alert.
                return@postRequest
            }

            NPTermsListDialog.newInstance(activity, title).apply {
                setTermsList(terms.terms)
            }.showDialog(activity, "NPTermsListDialog")
        } else {
            ToyLog.e(Policy.TERMS, "failed GetTermsList. result:${result}")
            // The alert is built and shown inside runOnUiThread, so it runs on the activity's main
            // thread whatever thread delivers the callback.
            activity.runOnUiThread {
                NUIAlertDialog(activity).apply {
                    setMessage(result.errorText)
                    setPositiveButton(NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.confirm), null)
                }.show()
            }
        }
    }
}

fun showMyAccount(activity: Activity, title: String) {
    val instance = NXToySessionManager.getInstance()
    // If nobody is logged in, the function returns without showing anything or reporting back.
    if (instance.session.type == NXToyLoginType.LoginTypeNotLogined.value) {
        return
    }
    val session = instance.session
    NPUserInfoDialog.newInstance(activity, title, session.type, session.displayName, session.npaCode).showDialog(activity, "NPUserInfoDialog")
}

@Deprecated("As of release 1.5.54. Will be removed on January 2023.")
fun showGameInfo(activity: Activity) {
    val request = NXToyGetGameInfoRequest()
    NXToyRequestPostman.getInstance().postRequest(request) {
        if (it.errorCode == NXToyErrorCode.SUCCESS.code) {
            it as NXToyGameInfoResult
            // The game info result is serialized to a JSON string, and the dialog receives that
            // string rather than the result object.
            val json = Gson().toJson(it.result)
            NPGameInfoDialog.newInstance(activity, json).showDialog(activity, "NPGameInfoDialog")
        } else {
            ToyLog.e(Service.GAME_INFO, "failed GetGameInfo. result:${it}")
            activity.runOnUiThread {
                NUIAlertDialog(activity).apply {
                    setMessage(it.errorText)
                    setPositiveButton(NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.confirm), null)
                }.show()
            }
        }
    }
}
