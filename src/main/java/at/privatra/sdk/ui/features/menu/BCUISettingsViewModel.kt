/*
 * Keeps the settings page's card menu, merges the repository's custom items into it, refreshes it
 * from the token repository and sets a back arrow in the toolbar.
 */
package at.privatra.sdk.ui.features.menu

import android.app.Application
import android.view.MenuItem
import at.privatra.sdk.token.BCCardMenu
import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.BCUIIRepository
import at.privatra.sdk.ui.business.BCUIITokenRepository
import at.privatra.sdk.ui.business.entities.BCUIINavigationItem
import at.privatra.sdk.ui.presentation.extensions.getDrawableWithTint
import at.privatra.sdk.ui.presentation.viewmodles.BCUIPageViewModel
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUIINavigationHandler

class BCUISettingsViewModel(
    private val application: Application,
    private val repository: BCUIIRepository,
    private val tokenRepository: BCUIITokenRepository
) : BCUIPageViewModel() {
    /**
     * Every assignment appends the repository's custom wallet and card items into the sections of
     * the menu passed in, changing that object; assigning the same menu twice adds them twice.
     */
    var cardMenu: BCCardMenu? = null
        set(value) {
            val cardMenuItems = repository.customCardMenuItems
            if (cardMenuItems != null) {
                value?.walletSection?.items?.addAll(cardMenuItems.customWalletItems())
                value?.cardSection?.items?.addAll(cardMenuItems.customCardItemsForCard())
            }
            field = value
        }
    var cardId : String? = null
    var isExternalUse : Boolean = false

    fun reload(action:()->Unit) {
        // On error nothing changes and action is not called; on a result, even null, action runs.
        tokenRepository.requestCardMenuItemsForCard(cardId,object:BCTokenManager.BCTokenResultCallback<BCCardMenu>{
            override fun onError(ignore: BCTokenException) {
                // Errors are ignored; the current card menu stays.
            }

            override fun onResult(result: BCCardMenu?) {
                // The fresh menu keeps the card section's icon URL from the current menu.
                result?.cardSection?.iconUrl = cardMenu?.cardSection?.iconUrl
                // Assigning through the setter merges the custom items into the new result as
                // well.
                result?.let { cardMenu = it }
                action()
            }
        })
    }
    fun updateToolbar(navigationHandler: BCUIINavigationHandler?) {

        val startItem = BCUIINavigationItem(
            drawable = application.getDrawableWithTint(
                R.drawable.privatra_sdk_ui_ic_toolbar_arrow_back,
                R.color.blue_code_white
            ), clickListener = MenuItem.OnMenuItemClickListener {
                navigateBack()
                true
            })

        // The toolbar goes to the given handler only in external use with a handler present; in
        // every other case the repository gets it.
        if (isExternalUse &&  navigationHandler != null ) {
            navigationHandler.notifyOverrideNavigation(null, startItem, null)
        } else {
            repository.notifyOverrideNavigation(null, startItem, null)
        }

    }
}
