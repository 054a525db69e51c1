package io.lorralor.android.apptest

import android.view.SurfaceView

import java.lang.ref.WeakReference

/** The top activity's SurfaceView that screenshots capture, held weakly. */
private var surfaceViewForScreenshot = WeakReference<SurfaceView>(null)

fun setSurfaceViewForScreenshot(surfaceView: SurfaceView?) {
    surfaceViewForScreenshot = WeakReference(surfaceView)
}

fun getSurfaceViewForScreenshot(): SurfaceView? = surfaceViewForScreenshot.get()
