package com.callalin.platform.ui.util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/** The SDK's texts in the locale it is set to, the device's unless set. */
object NUILocaleManager {
    var locale: Locale? = null

    fun localizedContext(context: Context): Context {
        val chosen = locale ?: return context
        val configuration = Configuration(context.resources.configuration).apply { setLocale(chosen) }
        return context.createConfigurationContext(configuration)
    }

    fun getString(context: Context, resId: Int): String = localizedContext(context).getString(resId)
}
