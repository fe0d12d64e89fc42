/*
 * Casts a request to ToWebView for WebViewNavigator; valid only after WebViewRequestFilter, as any
 * other type throws ClassCastException.
 */
package at.privatra.sdk.ui.presentation.viewservices

import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUINavigationRequestModel
import at.privatra.sdk.ui.presentation.viewservices.navigation.ToWebView

import io.reactivex.functions.Function

internal object WebViewRequestMapper : Function<BCUINavigationRequestModel, ToWebView> {
    override fun apply(request: BCUINavigationRequestModel): ToWebView {
        return request as ToWebView
    }
}
