/*
 * An RxJava Consumer that replaces the overlay view's background with each emitted drawable.
 */
package at.privatra.sdk.ui.features.cards

import android.graphics.drawable.Drawable

import io.reactivex.functions.Consumer

/**
 * Sets the overlay type's background.
 */
internal class OverlayBackgroundConsumer(private val overlay: BCUICardOverlay) : Consumer<Drawable?> {
    override fun accept(overlayBackground: Drawable?) {
        // A null value clears the background.
        overlay.background = overlayBackground
    }
}
