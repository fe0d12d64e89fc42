/*
 * Predicate that admits only ToSettings requests to the settings subscription, so the cast in
 * SettingsRequestMapper that follows cannot fail.
 */
package at.privatra.sdk.ui.presentation.viewservices

import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUINavigationRequestModel
import at.privatra.sdk.ui.presentation.viewservices.navigation.ToSettings

import io.reactivex.functions.Predicate

internal object SettingsRequestFilter : Predicate<BCUINavigationRequestModel> {
    override fun test(request: BCUINavigationRequestModel): Boolean {
        return request is ToSettings
    }
}
