/*
 * Shows a loading indicator as a full fragment rather than as a window dialog. Once the view is
 * created, its content block is pushed down by the combined status bar and toolbar height, so the
 * app bar above stays uncovered, and then the indicator is started. Instances come from
 * createInstance.
 */
package at.privatra.sdk.ui.presentation.views.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import at.privatra.sdk.core.BCDisplayUtil
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.presentation.views.BCUIBaseFragment
import at.privatra.sdk.ui.presentation.widgets.BCUILoadingIndicatorView

/**
 * Implements a custom dialog screen.
 */
class BCUIProgressDialog: BCUIBaseFragment() {

    private var primaryColorRes: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.privatra_sdk_ui_dialog_progress, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Get action bar height
        val toolbarHeight = BCDisplayUtil.getToolBarHeight(requireContext())

        val statusBarHeight = BCDisplayUtil.getStatusBarHeight(requireContext())
        // For example, a status bar of 24 and a toolbar of 56 give a top margin of 80, in whatever
        // unit BCDisplayUtil returns.
        val appBarHeight = statusBarHeight + toolbarHeight

        // Place the content below the status bar and toolbar.
        val dialogContent = requireView().findViewById<RelativeLayout>(R.id.content)
        // The cast requires the content's parent to be a FrameLayout; any other parent would throw
        // ClassCastException.
        val params = dialogContent.layoutParams as FrameLayout.LayoutParams
        // The params are changed in place before the first layout pass, so that pass already uses
        // the new margin.
        params.setMargins(0, appBarHeight, 0, 0)

        // The indicator is shown only after the layout offset has been applied.
        requireView().findViewById<BCUILoadingIndicatorView>(R.id.progressIndicator).show()
    }

    companion object {
        fun createInstance(primaryColorRes: Int): BCUIProgressDialog {
            val progressDialog = BCUIProgressDialog()
            progressDialog.primaryColorRes = primaryColorRes
            return progressDialog
        }
    }
}
