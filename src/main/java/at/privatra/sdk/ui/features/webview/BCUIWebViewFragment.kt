/*
 * Hosts a PWA WebView widget in a page fragment and pairs it with BCUIWebViewViewModel, which
 * holds the URL and flags and forwards loading, resume and toolbar changes to the repository or a
 * navigation handler. onCreate must run first, because every later callback uses the view model it
 * creates. onViewCreated copies the creation arguments into the view model before the first
 * toolbar update and the URL check, since both read those fields. It then routes widget callbacks
 * to dialogs, the progress bar and the view model, and either loads the URL or shows a network
 * error dialog.
 */
package at.privatra.sdk.ui.features.webview

import android.Manifest
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.injection.BCUIComponent
import at.privatra.sdk.ui.injection.BCUIViewModelFactory
import at.privatra.sdk.ui.presentation.views.BCUIPageFragment
import at.privatra.sdk.ui.presentation.viewservices.BCUIIDialogService
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUIIBackButtonParticipant
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUIINavigationHandler
import at.privatra.sdk.ui.presentation.viewservices.permission.BCUIPermissionResultHandler
import at.privatra.sdk.ui.presentation.widgets.BCUIWebViewPWA

import kotlinx.android.synthetic.main.privatra_sdk_ui_fragment_webview.*

/**
 * This class handles the UI for the web view pages.
 */
class BCUIWebViewFragment : BCUIPageFragment(), BCUIIBackButtonParticipant {


    /**
     * Returns the view model for this page.
     */
    private lateinit var viewModel: BCUIWebViewViewModel

    /**
     * Returns the navigation handler.
     */
    var navigationHandler: BCUIINavigationHandler? = null

    /**
     * Handles the actions when the back button is requested.
     *
     * @return `true` if the back button was consumed, `false` otherwise.
     */
    override fun handleBackButton(): Boolean {
        // The widget's own history decides the outcome, and that Boolean is also what this method
        // returns.
        return webviewPWA.navigateBack()
            .also { goingBack ->
                if (goingBack) {
                    // Passing the widget's current canGoBack shows the close item while history
                    // remains, or always when the argument flag canGoBack was set.
                    viewModel.updateToolbar(webviewPWA.canGoBack(), navigationHandler)
                } else {
                    // With no history left the back press is not consumed here, and resuming is
                    // disallowed so the page is not resumed afterwards.
                    viewModel.setResumeAllowed(false)
                }
            }
    }

    /**
     * Disallows resuming the WebView pages.
     *
     * @return always `false`.
     */
    override fun handleCloseButton(): Boolean {
        // Returning false reports the close as not consumed, so only the resume flag changes here.
        viewModel.setResumeAllowed(false)
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The component has to be set before it is handed to the factory on the next line.
        component = BCUIComponent.get(this)
        viewModel = ViewModelProviders
            .of(this, BCUIViewModelFactory(component))
            .get(BCUIWebViewViewModel::class.java)

        initializeViewModel(viewModel)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.privatra_sdk_ui_fragment_webview, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            // Missing keys fall back to "" and false; an empty URL makes isUrlValid false, which
            // leads to the network error dialog below.
            viewModel.url = it.getString(EXTRA_URL, "")
            viewModel.canGoBack = it.getBoolean(EXTRA_CAN_GO_BACK, false)
            viewModel.isExternalUse = it.getBoolean(EXTRA_EXTERNAL_USE, false)
        }

        // The widget is kept in a local, so onRefreshed asks the same instance the listener was
        // set on.
        val pwa = webviewPWA
        pwa.webViewPWAListener = object : BCUIWebViewPWA.BCUIWebViewPWACallback {

            override fun showNetworkError() {
                dialogService.displayNetworkErrorDialog()
            }

            override fun showHttpError() {
                // Confirming this HTTP error dialog leaves the page through the view model's back
                // navigation.
                dialogService.displayDialog(
                    R.drawable.privatra_sdk_ui_ic_attention,
                    R.string.privatra_sdk_ui_error_http_title,
                    R.string.privatra_sdk_ui_error_http_message,
                    R.string.privatra_sdk_ui_btn_next,
                    DialogInterface.OnClickListener { _, _ ->
                        viewModel.navigateBack(navigationHandler)
                    },
                    null, null, BCUIIDialogService.BCUIDialogType.INFO
                )
            }

            override fun showLoading(loading: Boolean) {
                viewModel.showLoading(loading)
                // The synthetic view may be null, for example after the view is gone; then only
                // the view model is told.
                progressBar?.apply {
                    visibility = if (loading) View.VISIBLE else View.INVISIBLE
                }
            }

            override fun onLoadingProgressChanged(progress: Int) {
                viewModel.onLoadingProgressChanged(progress)
                progressBar?.apply {
                    // The widget's progress value is passed to the bar unchanged.
                    this.progress = progress
                }
            }

            override fun requestLocationPermission(resultHandler: BCUIPermissionResultHandler) {
                permissionService.requestPermission(
                    this@BCUIWebViewFragment,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    resultHandler
                )
            }

            override fun allowResume(allowed: Boolean) {
                viewModel.setResumeAllowed(allowed)
            }

            override fun onRefreshed() {
                // After a refresh the toolbar is rebuilt from the widget's current back history.
                viewModel.updateToolbar(pwa.canGoBack(), navigationHandler)
            }

            override fun finish() {
                // A finish request from the page closes the feature through the same path as the
                // toolbar close item.
                viewModel.navigateWithClose(navigationHandler)
            }
        }

        // At first no history exists, so the close item appears only if the argument flag
        // canGoBack is true.
        viewModel.updateToolbar(false, navigationHandler)

        if (viewModel.isUrlValid()) {
            webviewPWA.load(viewModel.url)
        } else {
            // Confirming the dialog navigates back, so the page is never left empty.
            dialogService.displayNetworkErrorDialog(DialogInterface.OnClickListener { _, _ ->
                viewModel.navigateBack(navigationHandler)
            })
        }
    }

    companion object {

        private const val EXTRA_URL = "EXTRA_URL"
        private const val EXTRA_CAN_GO_BACK = "EXTRA_CAN_GO_BACK"
        private const val EXTRA_EXTERNAL_USE = "EXTRA_EXTERNAL_USE"

        /**
         * Creates an instance of the [BCUIWebViewFragment].
         *
         * @param url The url which should be loaded inside the WebView.
         * @param canGoBack If set`true` the user can navigate back, `false` otherwise.
         * @param isExternalUse Sets this flag if the fragment is going to be used by an external component
         *
         * @return An instance of [BCUIWebViewFragment] which can be used to display a web view.
         */
        fun createInstance(
            url: String,
            canGoBack: Boolean = false,
            isExternalUse: Boolean = false
        ): BCUIWebViewFragment {

            return BCUIWebViewFragment().apply {
                // The 1 is only an initial capacity; the Bundle still stores all three entries.
                arguments = Bundle(1).apply {
                    putString(EXTRA_URL, url)
                    putBoolean(EXTRA_CAN_GO_BACK, canGoBack)
                    putBoolean(EXTRA_EXTERNAL_USE, isExternalUse)
                }
            }
        }
    }
}
