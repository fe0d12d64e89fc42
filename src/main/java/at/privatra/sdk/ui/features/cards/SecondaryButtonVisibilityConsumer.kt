/*
 * An RxJava Consumer that passes each emitted Int straight to the secondary button's visibility,
 * so values must be View.VISIBLE, INVISIBLE or GONE.
 */
package at.privatra.sdk.ui.features.cards

import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.privatra_sdk_ui_view_card_overlay.view.*

/**
 * Sets the visibility of the secondary button.
 */
internal class SecondaryButtonVisibilityConsumer(private val overlay: BCUICardOverlay) : Consumer<Int> {
    override fun accept(visibility: Int) {
        overlay.overlayButtonSecondary.visibility = visibility
    }
}
