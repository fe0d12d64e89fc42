/*
 * An RxJava Consumer that writes each emitted string into the overlay's primary button, replacing
 * its previous label.
 */
package at.privatra.sdk.ui.features.cards

import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.privatra_sdk_ui_view_card_overlay.view.*

/**
 * Shows the label of the primary button.
 */
internal class PrimaryButtonTitleConsumer(private val overlay: BCUICardOverlay) : Consumer<String> {
    override fun accept(title: String) {
        overlay.overlayButtonPrimary.text = title
    }
}
