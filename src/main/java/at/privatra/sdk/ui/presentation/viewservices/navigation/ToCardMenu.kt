package at.privatra.sdk.ui.presentation.viewservices.navigation

import at.privatra.sdk.token.BCCardMenu
import at.privatra.sdk.ui.features.menu.BCUICardMenuFragment

/**
 * Navigation event requesting the display of the card menu for a given card.
 * @param cardMenu an object with the card type specific menu options to be displayed.
 * @param cardId the id of the card for which the menu is to be displayed.
 * @param callback the callback of the card menu.
 */
internal class ToCardMenu(
    val cardMenu: BCCardMenu,
    val cardId: String?,
    val callback: BCUICardMenuFragment.BCUICardMenuFragmentCallback?
) :
    BCUINavigationRequestModel()
