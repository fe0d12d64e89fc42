/*
 * Narrows a request to BackNavigationRequest for BackNavigator; it runs after BackRequestFilter,
 * and for any other type the cast would throw ClassCastException.
 */
package at.privatra.sdk.ui.presentation.viewservices

import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUINavigationRequestModel
import at.privatra.sdk.ui.presentation.viewservices.navigation.BackNavigationRequest

import io.reactivex.functions.Function

internal object BackRequestMapper : Function<BCUINavigationRequestModel, BackNavigationRequest> {
    override fun apply(request: BCUINavigationRequestModel): BackNavigationRequest {
        return request as BackNavigationRequest
    }
}
