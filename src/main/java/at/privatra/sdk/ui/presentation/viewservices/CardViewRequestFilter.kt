/*
 * Predicate selecting ToCardView requests for the cards page subscription, which has no mapper
 * because CardsPageNavigator accepts the base request type.
 */
package at.privatra.sdk.ui.presentation.viewservices

import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUINavigationRequestModel
import at.privatra.sdk.ui.presentation.viewservices.navigation.ToCardView

import io.reactivex.functions.Predicate

internal object CardViewRequestFilter : Predicate<BCUINavigationRequestModel> {
    override fun test(request: BCUINavigationRequestModel): Boolean {
        return request is ToCardView
    }
}
