package io.lorralor.sharedmodule.utils

import android.content.Context
import android.widget.Toast

/** The SDK's texts by key: the app's string resource of that name, else the built-in English, else the key. */
object KmmStrings {
    private val english = mapOf(
        "common_text_unknown" to "Unknown",
        "common_text_nexon_manager" to "NEXON Manager",
        "common_msg_enter_name_length_guide" to "Enter 2 to 30 characters.",
        "common_msg_special_character_not_allowed" to "Special characters are not allowed.",
        "common_msg_only_number_not_allowed" to "A name of digits only is not allowed.",
    )

    fun get(context: Any?, key: String): String {
        val android = context as? Context
        val id = android?.resources?.getIdentifier(key, "string", android.packageName) ?: 0
        return if (id != 0) android!!.getString(id) else english[key] ?: key
    }
}

/** The toast the SDK showed last, so that it can be cancelled. */
object KmmToast {
    var currentToast: Toast? = null

    fun cancelCurrentToast() {
        currentToast?.cancel()
        currentToast = null
    }
}

/** Handlers the app registers for sign-in errors. */
object KmmInstance {
    var addFireBaseAuthErrorCallback: MutableList<(String) -> Unit> = mutableListOf()
}
