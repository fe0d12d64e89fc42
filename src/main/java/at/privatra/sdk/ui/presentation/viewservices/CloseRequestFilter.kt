/*
 * Predicate passing only CloseNavigationRequest items into the close subscription, which keeps the
 * following cast in CloseRequestMapper valid.
 */
package at.privatra.sdk.ui.presentation.viewservices

import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUINavigationRequestModel
import at.privatra.sdk.ui.presentation.viewservices.navigation.CloseNavigationRequest

import io.reactivex.functions.Predicate

internal object CloseRequestFilter : Predicate<BCUINavigationRequestModel> {
    override fun test(request: BCUINavigationRequestModel): Boolean {
        return request is CloseNavigationRequest
    }
}
