package at.privatra.sdk.ui.business.entities

import at.privatra.sdk.token.BCCardMenuSectionItem

/**
 * Optional; set in BCUIConfig to append the host application's own rows to the card menu.
 */
interface BCUIMainFragmentCardMenuCustomItems {

    /** The rows appended to the wallet section. */
    fun customWalletItems(): Collection<BCCardMenuSectionItem>

    /** The rows appended to the card section. */
    fun customCardItemsForCard(): Collection<BCCardMenuSectionItem>
}
