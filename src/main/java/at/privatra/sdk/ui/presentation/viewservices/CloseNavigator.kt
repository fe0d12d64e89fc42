/*
 * Handles each close request by calling navigateWithClose on a navigation handler.
 */
package at.privatra.sdk.ui.presentation.viewservices

import at.privatra.sdk.ui.presentation.viewservices.navigation.CloseNavigationRequest

import io.reactivex.functions.Consumer

internal object CloseNavigator : Consumer<CloseNavigationRequest> {
    override fun accept(request: CloseNavigationRequest) {
        // The request's own handler wins; the shared companion handler is the fallback, and with
        // neither nothing happens.
        val navigator = request.navigationHandler ?: BCUINavigationService.navigationHandler
        navigator?.navigateWithClose()
    }
}
