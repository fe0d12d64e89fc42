package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * Base class of all navigation requests.
 */
internal sealed class BCUINavigationRequestModel
