/*
 * Narrows a request to ShareStringRequest for ShareIntentLauncher; it runs after
 * ShareRequestFilter, and for any other type the cast throws ClassCastException.
 */
package at.privatra.sdk.ui.presentation.viewservices

import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUINavigationRequestModel
import at.privatra.sdk.ui.presentation.viewservices.navigation.ShareStringRequest

import io.reactivex.functions.Function

internal object ShareRequestMapper : Function<BCUINavigationRequestModel, ShareStringRequest> {
    override fun apply(request: BCUINavigationRequestModel): ShareStringRequest {
        return request as ShareStringRequest
    }
}
