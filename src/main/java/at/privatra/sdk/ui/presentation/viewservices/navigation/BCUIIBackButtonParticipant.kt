package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * A page that handles the back and close buttons itself before its host pops it.
 */
interface BCUIIBackButtonParticipant {

    /**
     * Returns true when the page consumed the back press.
     */
    fun handleBackButton(): Boolean

    /**
     * Returns true when the page consumed the close press.
     */
    fun handleCloseButton(): Boolean
}
