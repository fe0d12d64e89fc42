/*
 * Holds the menu and card id the fragment reads from its arguments, and passes them with the
 * handler and external-use flag to the inherited navigateToSettings.
 */
package at.privatra.sdk.ui.features.menu

import android.app.Application
import at.privatra.sdk.token.BCCardMenu
import at.privatra.sdk.ui.business.BCUIIRepository
import at.privatra.sdk.ui.presentation.viewmodles.BCUIPageViewModel
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUIINavigationHandler

class BCUICardMenuViewModel(
    application: Application, repository: BCUIIRepository
) : BCUIPageViewModel() {


    var cardId : String? = null
    /**
     * Must be set before navigateToSettings runs, or the lateinit access throws.
     */
    lateinit var cardMenu: BCCardMenu


    fun navigateToSettings(
        navigationHandler: BCUIINavigationHandler? = null,
        isExternalUse : Boolean
    ) = navigateToSettings(cardMenu, cardId, navigationHandler, isExternalUse)
}
