package at.privatra.sdk.ui.business.entities

import at.privatra.sdk.token.BCCardMenu

/**
 * Optional; set in BCUIConfig to receive card menu requests.
 */
interface BCUIMainFragmentCardMenu {

    /**
     * This callback is used to show the card Menu.
     * @param cardMenu: the card menu to show
     * @param cardId: identifies the currently selected card
     */
    fun showCardMenu(cardMenu: BCCardMenu, cardId: String?)
}
