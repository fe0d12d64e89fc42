package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * Navigation event requesting the display of the card view.
 */
internal object ToCardView : BCUINavigationRequestModel()
