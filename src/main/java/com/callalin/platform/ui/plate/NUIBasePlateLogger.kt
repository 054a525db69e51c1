package com.callalin.platform.ui.plate

/** Where the base-plate screens send their logs. */
abstract class NUIBasePlateLogger {
    abstract fun send(log: String)
}
