/*
 * Shows a fresh cards fragment for each matching request; the request's contents are not read.
 */
package at.privatra.sdk.ui.presentation.viewservices

import at.privatra.sdk.ui.features.cards.BCUICardsFragment
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUINavigationRequestModel

import io.reactivex.functions.Consumer

internal object CardsPageNavigator : Consumer<BCUINavigationRequestModel> {
    override fun accept(request: BCUINavigationRequestModel) {
        // Only the shared handler is used, so nothing opens while it is null.
        BCUINavigationService.navigationHandler?.showSubPage(
            BCUICardsFragment.createInstance()
        )
    }
}
