package at.privatra.sdk.ui.presentation.viewservices.navigation

import at.privatra.sdk.token.BCCardMenu

/**
 * Navigation event requesting the display of the card settings view for a given card.
 * @param cardMenu the card menu to provide this view with existing card options.
 * @param cardId the id of the card.
 * @param navigationHandler optional handler for the navigation, defaults to null.
 * @param isExternalUse whether the view is used externally, defaults to false.
 */
internal class ToSettings(
    val cardMenu: BCCardMenu,
    val cardId: String?,
    val navigationHandler: BCUIINavigationHandler? = null,
    val isExternalUse: Boolean = false
) :
    BCUINavigationRequestModel()
