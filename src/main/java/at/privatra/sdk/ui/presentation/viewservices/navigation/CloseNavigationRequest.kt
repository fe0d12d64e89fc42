/*
 * Navigation request to close. It can carry a navigation handler, which is null by default.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

internal class CloseNavigationRequest(
    val navigationHandler: BCUIINavigationHandler? = null
) :
    BCUINavigationRequestModel()
