package io.lorralor.sdk.sectionsurvey.custom

/** Tells the survey cells when the soft keyboard shows or hides; the survey screen reports it. */
object MTKKeyboardAppearance {
    private val listeners = mutableListOf<(Boolean) -> Unit>()
    private var shown = false

    fun addListener(listener: (Boolean) -> Unit) {
        listeners.add(listener)
    }

    /** Called by the screen on each layout; listeners hear only a change. */
    fun notify(isKeyboardShown: Boolean) {
        if (isKeyboardShown == shown) return
        shown = isKeyboardShown
        listeners.toList().forEach { it(isKeyboardShown) }
    }
}
