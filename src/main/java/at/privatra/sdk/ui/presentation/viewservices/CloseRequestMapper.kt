/*
 * Narrows a request to CloseNavigationRequest for CloseNavigator; it is applied after
 * CloseRequestFilter, and on any other type the cast throws ClassCastException.
 */
package at.privatra.sdk.ui.presentation.viewservices

import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUINavigationRequestModel
import at.privatra.sdk.ui.presentation.viewservices.navigation.CloseNavigationRequest

import io.reactivex.functions.Function

internal object CloseRequestMapper : Function<BCUINavigationRequestModel, CloseNavigationRequest> {
    override fun apply(request: BCUINavigationRequestModel): CloseNavigationRequest {
        return request as CloseNavigationRequest
    }
}
