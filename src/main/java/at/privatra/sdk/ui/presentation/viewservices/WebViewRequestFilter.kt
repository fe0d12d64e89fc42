/*
 * Predicate letting only ToWebView requests into the web view subscription, which keeps the cast
 * in WebViewRequestMapper valid.
 */
package at.privatra.sdk.ui.presentation.viewservices

import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUINavigationRequestModel
import at.privatra.sdk.ui.presentation.viewservices.navigation.ToWebView

import io.reactivex.functions.Predicate

internal object WebViewRequestFilter : Predicate<BCUINavigationRequestModel> {
    override fun test(request: BCUINavigationRequestModel): Boolean {
        return request is ToWebView
    }
}
