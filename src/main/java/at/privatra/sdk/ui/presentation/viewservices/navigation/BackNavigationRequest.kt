/*
 * Navigation request to go back. It can carry a navigation handler, which is null by default.
 */
package at.privatra.sdk.ui.presentation.viewservices.navigation

internal class BackNavigationRequest(
    val navigationHandler: BCUIINavigationHandler? = null
) :
    BCUINavigationRequestModel()
