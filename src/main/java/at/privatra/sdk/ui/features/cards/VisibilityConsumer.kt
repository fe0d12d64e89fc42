package at.privatra.sdk.ui.features.cards

import android.view.View

import io.reactivex.functions.Consumer

/**
 * Shows the overlay while it is visible and removes it from the layout otherwise.
 */
internal class VisibilityConsumer(private val overlay: BCUICardOverlay) : Consumer<Boolean> {
    override fun accept(isVisible: Boolean) {
        // GONE, not INVISIBLE, so the hidden overlay takes no space in the layout.
        overlay.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
