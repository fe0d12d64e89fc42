/*
 * Stand-in, not the repackaged library itself: the swipe-to-confirm library the project code names is
 * not available here, so this listener and Lib__SwipeButton are a small control of our own under the
 * names and package the code imports.
 */
package at.privatra.sdk.ui.libraries.com.ebanx

/** Hears a [Lib__SwipeButton]: `onStateChange(true)` once the user has swiped it to the end. */
interface Lib__OnStateChangeListener {
    fun onStateChange(active: Boolean)
}
