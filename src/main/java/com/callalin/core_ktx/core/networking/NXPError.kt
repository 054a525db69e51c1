package com.callalin.core_ktx.core.networking

/** An error from a server call: its code and text. */
data class NXPError(val errorCode: Int, val errorText: String?)
