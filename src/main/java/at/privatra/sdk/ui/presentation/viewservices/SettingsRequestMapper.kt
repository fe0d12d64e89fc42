/*
 * Casts a request to ToSettings for SettingsNavigator; valid only after SettingsRequestFilter,
 * since other types throw ClassCastException.
 */
package at.privatra.sdk.ui.presentation.viewservices

import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUINavigationRequestModel
import at.privatra.sdk.ui.presentation.viewservices.navigation.ToSettings

import io.reactivex.functions.Function

internal object SettingsRequestMapper : Function<BCUINavigationRequestModel, ToSettings> {
    override fun apply(request: BCUINavigationRequestModel): ToSettings {
        return request as ToSettings
    }
}
