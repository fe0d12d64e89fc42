package at.privatra.sdk.ui.features.cards

import android.view.View

/**
 * Forwards a tap on the overlay's secondary button to its view model.
 */
internal class SecondaryButtonClickListener(private val overlay: BCUICardOverlay) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The view is not used; the view model decides what the tap does.
        overlay.viewModel.onSecondaryButtonClicked()
    }
}
