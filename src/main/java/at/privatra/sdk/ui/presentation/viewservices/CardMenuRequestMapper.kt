/*
 * Casts a filtered request to ToCardMenu; it relies on CardMenuRequestFilter running first, since
 * any other type throws ClassCastException.
 */
package at.privatra.sdk.ui.presentation.viewservices

import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUINavigationRequestModel
import at.privatra.sdk.ui.presentation.viewservices.navigation.ToCardMenu

import io.reactivex.functions.Function

internal object CardMenuRequestMapper : Function<BCUINavigationRequestModel, ToCardMenu> {
    override fun apply(request: BCUINavigationRequestModel): ToCardMenu {
        return request as ToCardMenu
    }
}
