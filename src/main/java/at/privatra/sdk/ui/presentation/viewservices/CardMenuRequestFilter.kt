/*
 * Predicate that lets only ToCardMenu requests through to the card menu subscription, so the cast
 * in CardMenuRequestMapper succeeds.
 */
package at.privatra.sdk.ui.presentation.viewservices

import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUINavigationRequestModel
import at.privatra.sdk.ui.presentation.viewservices.navigation.ToCardMenu

import io.reactivex.functions.Predicate

internal object CardMenuRequestFilter : Predicate<BCUINavigationRequestModel> {
    override fun test(request: BCUINavigationRequestModel): Boolean {
        return request is ToCardMenu
    }
}
