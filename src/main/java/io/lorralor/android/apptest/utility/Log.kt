package io.lorralor.android.apptest.utility

/** The app-test SDK's debug log. */
object Log {
    private const val TAG = "MTK"

    fun d(message: String) {
        android.util.Log.d(TAG, message)
    }
}
