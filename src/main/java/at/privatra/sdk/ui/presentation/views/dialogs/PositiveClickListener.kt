package at.privatra.sdk.ui.presentation.views.dialogs

import android.view.View

/**
 * Forwards a tap on the dialog's positive button to its view model.
 */
internal class PositiveClickListener(private val dialog: BCUIDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The view is not used; the view model decides what the tap does.
        dialog.viewModel.onPositiveClicked()
    }
}
