package at.privatra.sdk.ui.business.entities

/**
 * Optional; set in BCUIConfig to follow the loading of the SDK's web view pages.
 */
interface BCUIIMainFragmentExtendedWebViewCallback {

    /** This callback is executed when a web view page starts loading. */
    fun didStartLoadingWebView()

    /** This callback is executed while a web view page loads, with its progress from 0 to 100. */
    fun estimatedLoadingProgress(progress: Int)

    /** This callback is executed when a web view page has finished loading. */
    fun didFinishLoadingWebView()
}
