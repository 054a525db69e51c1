/*
 * Sends each base-plate log string to the shared NXLog queue under one fixed type instead of
 * delivering it itself.
 */
package kr.co.callalin.npaccount.plate

import com.callalin.platform.ui.plate.NUIBasePlateLogger

import kr.co.callalin.npaccount.stats.NXLog

class NPBasePlateLogger : NUIBasePlateLogger() {
    override fun send(log: String) {
        NXLog.getInstance().enqueueLog(TYPE, log)
    }

    companion object {
        private const val TYPE = "TOY_BasePlateLog"
    }
}
