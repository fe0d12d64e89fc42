/*
 * Predicate that passes only BackNavigationRequest items into the back subscription, so the
 * following cast in BackRequestMapper cannot fail.
 */
package at.privatra.sdk.ui.presentation.viewservices

import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUINavigationRequestModel
import at.privatra.sdk.ui.presentation.viewservices.navigation.BackNavigationRequest

import io.reactivex.functions.Predicate

internal object BackRequestFilter : Predicate<BCUINavigationRequestModel> {
    override fun test(request: BCUINavigationRequestModel): Boolean {
        return request is BackNavigationRequest
    }
}
