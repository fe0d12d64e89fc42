package at.privatra.sdk.ui.presentation.viewservices.navigation

/**
 * Navigation event requesting the display of the webview view for a given url.
 */
internal class ToWebView(
    val url: String,
    val canGoBack: Boolean = false,
    val navigationHandler: BCUIINavigationHandler? = null,
    val isExternalUse: Boolean = false
) :
    BCUINavigationRequestModel()
