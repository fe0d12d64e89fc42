package at.privatra.sdk.ui.features.vas

import android.view.View

import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.privatra_sdk_ui_fragment_overlay_webview.*

/**
 * Shows the loading indicator while the overlay web view loads.
 */
internal class LoadingConsumer(private val fragment: BCUIOverlayWebViewFragment) : Consumer<Boolean> {
    override fun accept(isLoading: Boolean) {
        // GONE once loading ends, so the indicator takes no layout space over the page.
        fragment.loadingIndicator.visibility = if (isLoading) View.VISIBLE else View.GONE
    }
}
