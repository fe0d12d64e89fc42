package at.privatra.sdk.ui.features.vas

import android.view.View

/**
 * Forwards a tap on the overlay web view's back button to its view model.
 */
internal class BackButtonClickListener(private val fragment: BCUIOverlayWebViewFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The view is not used; the view model decides what the tap does.
        fragment.viewModel.onBackButtonClicked()
    }
}
