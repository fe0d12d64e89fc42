/*
 * Opens a web view fragment built from the request's URL, back flag and external-use flag.
 */
package at.privatra.sdk.ui.presentation.viewservices

import at.privatra.sdk.ui.features.webview.BCUIWebViewFragment
import at.privatra.sdk.ui.presentation.viewservices.navigation.ToWebView

import io.reactivex.functions.Consumer

internal object WebViewNavigator : Consumer<ToWebView> {
    override fun accept(request: ToWebView) {
        // Uses the request's handler, else the shared one; if both are null nothing opens.
        val navigator = request.navigationHandler ?: BCUINavigationService.navigationHandler
        navigator?.let {
            val fragment = BCUIWebViewFragment.createInstance(request.url, request.canGoBack, request.isExternalUse)
            // The handler that shows the fragment is assigned to it before it is displayed.
            fragment.navigationHandler = it
            it.showSubPage(fragment)
        }
    }
}
