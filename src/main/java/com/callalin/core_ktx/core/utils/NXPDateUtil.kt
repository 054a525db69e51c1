package com.callalin.core_ktx.core.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object NXPDateUtil {
    /** The date (now when null), moved by the hours, in the format, in UTC. */
    fun changeHour(date: String?, format: String, hours: Int): String {
        val formatter = SimpleDateFormat(format, Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val from = date?.let { formatter.parse(it) } ?: Date()
        return formatter.format(Date(from.time + hours * 3_600_000L))
    }
}
