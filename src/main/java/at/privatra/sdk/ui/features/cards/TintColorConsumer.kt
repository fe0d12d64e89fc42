package at.privatra.sdk.ui.features.cards

import android.content.res.ColorStateList

import androidx.core.view.ViewCompat

import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.privatra_sdk_ui_view_card_overlay.view.*

/**
 * Colours the title and the primary button's background with the overlay type's colour.
 */
internal class TintColorConsumer(private val overlay: BCUICardOverlay) : Consumer<ColorStateList> {
    override fun accept(tintColor: ColorStateList) {
        overlay.overlayTitle.setTextColor(tintColor)
        // The tint recolours the button's background drawable without replacing it, so the button
        // keeps its shape.
        ViewCompat.setBackgroundTintList(overlay.overlayButtonPrimary, tintColor)
    }
}
