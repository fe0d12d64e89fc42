/*
 * Opens a card menu fragment built from the request's menu, card id and callback.
 */
package at.privatra.sdk.ui.presentation.viewservices

import at.privatra.sdk.ui.features.menu.BCUICardMenuFragment
import at.privatra.sdk.ui.presentation.viewservices.navigation.ToCardMenu

import io.reactivex.functions.Consumer

internal object CardMenuNavigator : Consumer<ToCardMenu> {
    override fun accept(request: ToCardMenu) {
        // Only the shared handler is used; when it is null the request is ignored.
        BCUINavigationService.navigationHandler?.showSubPage(
            BCUICardMenuFragment.createInstance(request.cardMenu, request.cardId, request.callback)
        )
    }
}
