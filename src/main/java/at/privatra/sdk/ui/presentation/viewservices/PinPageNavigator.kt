/*
 * Opens a new pin fragment for each ToMain request through the shared handler only; a null handler
 * drops the request, and request fields are unused.
 */
package at.privatra.sdk.ui.presentation.viewservices

import at.privatra.sdk.ui.features.pin.BCUIPinFragment
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUINavigationRequestModel

import io.reactivex.functions.Consumer

internal object PinPageNavigator : Consumer<BCUINavigationRequestModel> {
    override fun accept(request: BCUINavigationRequestModel) {
        BCUINavigationService.navigationHandler?.showSubPage(BCUIPinFragment.createInstance())
    }
}
