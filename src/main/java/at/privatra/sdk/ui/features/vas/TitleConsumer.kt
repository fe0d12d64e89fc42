package at.privatra.sdk.ui.features.vas

import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.privatra_sdk_ui_fragment_overlay_webview.*

/**
 * Shows the title of the overlay web view.
 */
internal class TitleConsumer(private val fragment: BCUIOverlayWebViewFragment) : Consumer<String> {
    override fun accept(title: String) {
        // Each emitted title replaces the previous one in the toolbar.
        fragment.overlayTitle.text = title
    }
}
