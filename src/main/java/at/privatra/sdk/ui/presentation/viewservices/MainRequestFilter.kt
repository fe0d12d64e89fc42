/*
 * Predicate passing ToMain requests to the subscription that opens the pin page; no mapper
 * follows, as PinPageNavigator takes the base type.
 */
package at.privatra.sdk.ui.presentation.viewservices

import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUINavigationRequestModel
import at.privatra.sdk.ui.presentation.viewservices.navigation.ToMain

import io.reactivex.functions.Predicate

internal object MainRequestFilter : Predicate<BCUINavigationRequestModel> {
    override fun test(request: BCUINavigationRequestModel): Boolean {
        return request is ToMain
    }
}
