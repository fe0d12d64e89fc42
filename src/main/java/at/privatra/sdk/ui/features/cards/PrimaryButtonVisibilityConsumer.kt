/*
 * An RxJava Consumer that passes each emitted Int straight to the primary button's visibility, so
 * values must be View.VISIBLE, INVISIBLE or GONE.
 */
package at.privatra.sdk.ui.features.cards

import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.privatra_sdk_ui_view_card_overlay.view.*

/**
 * Sets the visibility of the primary button.
 */
internal class PrimaryButtonVisibilityConsumer(private val overlay: BCUICardOverlay) : Consumer<Int> {
    override fun accept(visibility: Int) {
        overlay.overlayButtonPrimary.visibility = visibility
    }
}
