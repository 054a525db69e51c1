package io.lorralor.sdk.mtk_client_rtc

/** The RTC client's helpers. */
object Util {
    /** Where the RTC client's debug lines go. */
    object MTKRTCDebugLogger {
        private var logger: ((String) -> Unit)? = null

        fun setRTCDebugLogger(logger: (String) -> Unit) {
            this.logger = logger
        }

        fun log(message: String) {
            android.util.Log.d("MTKRTC", message)
            logger?.invoke(message)
        }
    }
}
