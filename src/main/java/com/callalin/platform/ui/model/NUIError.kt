package com.callalin.platform.ui.model

/** An error that the platform UI hands to the app: its code, message and detail. */
data class NUIError(val code: Int, val message: String?, val detail: String?)
