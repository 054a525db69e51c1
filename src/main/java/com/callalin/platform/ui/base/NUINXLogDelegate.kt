package com.callalin.platform.ui.base

/** Hands the platform's analytics logs to NXLog; the account layer sets the delegate. */
interface NUINXLogDelegate {
    fun sendNXLog(eventKey: String, parameters: String?)

    companion object {
        @JvmStatic
        var nxLogDelegate: NUINXLogDelegate? = null
    }
}
