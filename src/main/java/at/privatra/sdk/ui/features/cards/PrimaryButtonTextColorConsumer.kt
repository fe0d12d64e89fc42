/*
 * An RxJava Consumer that applies each emitted ColorStateList to the primary button's text, so the
 * colour can follow the button's states, such as pressed or disabled.
 */
package at.privatra.sdk.ui.features.cards

import android.content.res.ColorStateList

import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.privatra_sdk_ui_view_card_overlay.view.*

/**
 * Sets the text colour of the primary button.
 */
internal class PrimaryButtonTextColorConsumer(private val overlay: BCUICardOverlay) : Consumer<ColorStateList> {
    override fun accept(textColor: ColorStateList) {
        overlay.overlayButtonPrimary.setTextColor(textColor)
    }
}
