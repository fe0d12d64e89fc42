package at.privatra.sdk.ui.presentation.viewservices

/**
 * Shows or hides the progress indicator over the screen.
 */
interface BCUIIProgressService {

    fun getProgressVisible(): Boolean

    /**
     * true shows the indicator over the screen, false hides it.
     */
    fun setProgressVisible(value: Boolean)
}
