package at.privatra.sdk.ui.features.vas

import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.privatra_sdk_ui_fragment_overlay_webview.*

/**
 * Enables the back button while the overlay web view can go back.
 */
internal class CanGoBackConsumer(private val fragment: BCUIOverlayWebViewFragment) : Consumer<Boolean> {
    override fun accept(canGoBack: Boolean) {
        // The button is disabled, not hidden, so the toolbar layout stays the same on the first
        // page.
        fragment.backButton.isEnabled = canGoBack
    }
}
