/*
 * Opens a settings fragment from the request's card menu, card id and external-use flag.
 */
package at.privatra.sdk.ui.presentation.viewservices

import at.privatra.sdk.ui.features.menu.BCUISettingsFragment
import at.privatra.sdk.ui.presentation.viewservices.navigation.ToSettings

import io.reactivex.functions.Consumer

internal object SettingsNavigator : Consumer<ToSettings> {
    override fun accept(request: ToSettings) {
        // Request handler first, shared handler second; with neither, no fragment is created.
        val navigator = request.navigationHandler ?: BCUINavigationService.navigationHandler
        navigator?.let {
            val fragment = BCUISettingsFragment.createInstance(
                request.cardMenu, request.cardId, request.isExternalUse
            )
            // The handler that shows the fragment is also assigned to it first.
            fragment.navigationHandler = it
            it.showSubPage(fragment)
        }
    }
}
