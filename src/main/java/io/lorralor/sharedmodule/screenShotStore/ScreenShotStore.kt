package io.lorralor.sharedmodule.screenShotStore

/** The most recent screenshots (JPEG bytes), oldest first, at most MAX_COUNT. */
object ScreenShotStore {
    const val MAX_COUNT = 60

    private val store = ArrayDeque<ByteArray>()

    val screenShots: List<ByteArray>
        get() = synchronized(store) { store.toList() }

    fun addScreenShot(screenShot: ByteArray) = synchronized(store) {
        store.addLast(screenShot)
        if (store.size > MAX_COUNT) store.removeFirst()
    }

    fun clear() = synchronized(store) { store.clear() }
}
