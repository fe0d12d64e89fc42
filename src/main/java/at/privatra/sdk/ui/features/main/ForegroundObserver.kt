package at.privatra.sdk.ui.features.main

import io.reactivex.functions.Consumer

/**
 * Follows the app between foreground and background: when the app goes to the background, the SDK
 * UI is paused.
 */
internal class ForegroundObserver(private val fragment: BCUIMainFragmentImpl) : Consumer<Boolean> {
    override fun accept(isForeground: Boolean) {
        // Only the move to the background acts; returning to the foreground resumes nothing here.
        if (!isForeground) {
            fragment.pauseFragment()
        }
    }
}
