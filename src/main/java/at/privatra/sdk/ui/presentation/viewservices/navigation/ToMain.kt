package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * Navigation event requesting the display of the main view.
 */
internal object ToMain : BCUINavigationRequestModel()
