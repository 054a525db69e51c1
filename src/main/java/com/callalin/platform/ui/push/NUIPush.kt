package com.callalin.platform.ui.push

import android.content.Context
import com.callalin.core.requestpostman.NXToyRequestPostman
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.core.requestpostman.request.NXToySimpleRequest
import com.callalin.core.requestpostman.result.NXToyResult
import com.callalin.core.session.NXToySessionManager
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Push

/** Keeps the account server told of the device's push token: when a session signs in, the token is registered for it. */
class NUIPush private constructor() {
    private var context: Context? = null
    private val observer = NXToySessionManager.Observer { registerToken() }

    fun addSessionObserver(context: Context) {
        this.context = context.applicationContext
        NXToySessionManager.getInstance().addObserver(observer)
        registerToken()
    }

    /** Registers the cached push token for the signed-in session, if both exist. */
    fun registerToken() {
        val context = context ?: return
        if (NXToySessionManager.getInstance().validSession == null) return
        val token = NUIFcmUtil().getRegistrationToken(context)
        if (token.isEmpty()) return
        val request = NXToySimpleRequest("registerPushToken", NXToyRequestTag.RegisterPushToken.value, NXToyResult::class.java)
        request.body["pushToken"] = token
        NXToyRequestPostman.getInstance().postRequest(request) { result ->
            ToyLog.d(Push.PUSH, "registerPushToken: $result")
        }
    }

    companion object {
        private val instance = NUIPush()

        @JvmStatic
        fun getInstance(): NUIPush = instance
    }
}
