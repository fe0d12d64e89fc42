package at.privatra.sdk.ui.presentation.widgets

/**
 * Runs after a link with an unsupported scheme failed to load: the web view goes back to the page
 * shown before, so the error page does not stay on screen.
 */
internal class ErrorRetryRunnable(private val webView: BCUIWebViewPWA) : Runnable {
    override fun run() {
        webView.navigateBack()
    }
}
