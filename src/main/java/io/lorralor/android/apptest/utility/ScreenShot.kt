/*
 * Captures the top activity's screen as bytes by choosing a view and handing it to
 * Util.takeScreenShot along with the caller's callback. The first SurfaceView found in the
 * window's decor view tree is preferred, and the decor view itself is the fallback.
 */
package io.lorralor.android.apptest.utility

import android.os.Build
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import io.lorralor.android.apptest.MTKApplicationTracker
import io.lorralor.sdk.common.util.Util
import java.util.Stack

object ScreenShot {

    fun take(onSuccess: (ByteArray) -> Unit) {
        // When there is no top activity or window, this returns without ever calling onSuccess.
        val view = getViewForScreenshot() ?: return
        Util.takeScreenShot(view, onSuccess)
    }

    private fun getViewForScreenshot(): View? {
        val activity = MTKApplicationTracker.getTopActivity()
        val decorView = activity?.window?.decorView
        val surfaceView = decorView?.findSurfaceView()
        return surfaceView ?: decorView
    }

    private fun View.findSurfaceView(): SurfaceView? {
        // Below API 24 no search is made, so the decor view is always the one captured.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return null
        }

        // This is a depth-first search with an explicit stack; children are pushed in order, so
        // the last child of each group is examined first.
        val views = Stack<View>()
        views.add(this)
        while (views.isNotEmpty()) {
            val currentView = views.pop()
            if (currentView is SurfaceView) {
                return currentView
            } else if (currentView is ViewGroup) {
                repeat(currentView.childCount) {
                    views.push(currentView.getChildAt(it))
                }
            }
        }

        return null
    }
}
