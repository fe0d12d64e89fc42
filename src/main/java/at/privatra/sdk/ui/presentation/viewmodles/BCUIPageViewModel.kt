/*
 * Gives page view models navigation helpers, each of which wraps its arguments in a navigation
 * request model and raises it on one shared view request. Subclasses call these helpers, and views
 * read the raised requests through navigationRequest. The concrete BCUIViewRequest stays private,
 * so requests are raised only from inside this class.
 */
package at.privatra.sdk.ui.presentation.viewmodles

import android.content.Context

import at.privatra.sdk.token.BCCardMenu
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUIINavigationHandler
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUIIViewRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUINavigationRequestModel
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUIViewRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.BackNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.CloseNavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.ShareStringRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.ToCardMenu
import at.privatra.sdk.ui.presentation.viewservices.navigation.ToCardView
import at.privatra.sdk.ui.presentation.viewservices.navigation.ToMain
import at.privatra.sdk.ui.presentation.viewservices.navigation.ToSettings
import at.privatra.sdk.ui.presentation.viewservices.navigation.ToWebView

abstract class BCUIPageViewModel : BCUIBaseViewModel() {

    /**
     * Requests for a view navigation requests from within associated page view model
     * i.e. to get to a previous view.
     */
    private val viewRequest = BCUIViewRequest<BCUINavigationRequestModel>()
    /**
     * Same instance as viewRequest, typed as BCUIIViewRequest and internal, so views in this
     * module reach the requests without holding the concrete type.
     */
    internal val navigationRequest: BCUIIViewRequest<BCUINavigationRequestModel> = viewRequest

    fun navigateBack(navigationHandler: BCUIINavigationHandler? = null) {
        // A null handler is passed on unchanged inside the request.
        viewRequest.raise(BackNavigationRequest(navigationHandler))
    }

    fun navigateToCardMenu(cardMenu: BCCardMenu,
                           cardId: String?) {
        // This helper always passes null as the third ToCardMenu argument.
        viewRequest.raise(ToCardMenu(cardMenu, cardId, null))
    }

    fun navigateToCardView() {
        viewRequest.raise(ToCardView)
    }

    fun navigateToPinView() {
        // Reaching the pin view is expressed as the ToMain request.
        viewRequest.raise(ToMain)
    }

    fun navigateToSettings(cardMenu: BCCardMenu,
                           cardId: String?,
                           navigationHandler: BCUIINavigationHandler? = null,
                           isExternalUse: Boolean = false) {
        // Handler and isExternalUse default to null and false, so callers that omit them get
        // in-app navigation with no custom handler.
        viewRequest.raise(ToSettings(cardMenu, cardId, navigationHandler, isExternalUse))
    }

    fun navigateToWebView(url: String,
                         canGoBack: Boolean = false,
                         navigationHandler: BCUIINavigationHandler? = null,
                         isExternalUse: Boolean = false) {
        // canGoBack defaults to false and is carried in the request together with the url.
        viewRequest.raise(ToWebView(url, canGoBack, navigationHandler, isExternalUse))
    }

    fun navigateWithClose(navigationHandler: BCUIINavigationHandler? = null) {
        viewRequest.raise(CloseNavigationRequest(navigationHandler))
    }

    fun shareString(context: Context, text: String) {
        // The Context given here is held inside the request model until the request is handled.
        viewRequest.raise(ShareStringRequest(context, text))
    }

}
