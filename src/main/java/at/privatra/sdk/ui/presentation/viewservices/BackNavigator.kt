/*
 * Handles each back request by calling navigateBack on a navigation handler.
 */
package at.privatra.sdk.ui.presentation.viewservices

import at.privatra.sdk.ui.presentation.viewservices.navigation.BackNavigationRequest

import io.reactivex.functions.Consumer

internal object BackNavigator : Consumer<BackNavigationRequest> {
    override fun accept(request: BackNavigationRequest) {
        // The request's own handler is preferred; the shared companion handler covers a null one,
        // and with neither the request is dropped.
        val navigator = request.navigationHandler ?: BCUINavigationService.navigationHandler
        navigator?.navigateBack()
    }
}
