package at.privatra.sdk.ui.features.webview

import android.app.Application
import android.view.MenuItem

import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.BCUIIRepository
import at.privatra.sdk.ui.business.entities.BCUIINavigationItem
import at.privatra.sdk.ui.presentation.extensions.getDrawableWithTint
import at.privatra.sdk.ui.presentation.viewmodles.BCUIPageViewModel
import at.privatra.sdk.ui.presentation.viewservices.BCUINetworkObserver
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUIINavigationHandler

/**
 * This class contains the view model for the [BCUIWebViewFragment].
 */
internal class BCUIWebViewViewModel(

    private val app: Application,
    private val repository: BCUIIRepository,
    private val networkObserver: BCUINetworkObserver

) : BCUIPageViewModel() {

    /**
     * This is set from the fragment arguments before any load, and an empty value makes
     * isUrlValid() return false.
     */
    var url: String = ""

    /**
     * Flag indicating if back navigation should be allowed.
     */
    var canGoBack: Boolean = false

    /**
     * Flag if the feature is going to be used by an external component
     */
    var isExternalUse: Boolean = false

    /**
     * Checks if the WebView resume signal should be consumed.
     *
     * @return `true` if the WebView should resume, `false` otherwise.
     */
    fun isResumeAllowed(): Boolean = repository.isResumeAllowed

    /**
     * Checks if the provided WebView [url] is valid.
     *
     * @return `true` if the [url] is not empty and the network is connected, `false` otherwise.
     */
    fun isUrlValid(): Boolean = url.isNotEmpty() && networkObserver.isNetworkConnected()

    /**
     * Informs the view service that the WebView loading progress has changed.
     */
    fun onLoadingProgressChanged(progress: Int) {
        repository.notifyWebViewLoadingProgress(progress)
    }

    /**
     * Sets the flag to allow or disallow to resume the WebView pages.
     *
     * @param allowed If set `true` the WebView may be resumed, otherwise the WebView will not be resumed.
     */
    fun setResumeAllowed(allowed: Boolean) {
        // The flag is stored in the repository, so isResumeAllowed() reads back the most recent
        // value from any caller.
        repository.isResumeAllowed = allowed
    }

    /**
     * Sets the loading state for the WebView.
     *
     * @param loading Flag which indicates if the WebView should be set in _loading state_.
     */
    fun showLoading(loading: Boolean) {
        // The else branch only runs when loading is false, so exactly one notification is sent on
        // each call.
        if (loading) {
            repository.notifyWebViewStartLoading()
        } else if (!loading) {
            repository.notifyWebViewFinishedLoading()
        }
    }

    /**
     * Updates the content of the toolbar according to whether back navigation is possible.
     *
     * @param canGoBack Flag which indicates if the _close button_ should be displayed inside the toolbar.
     * @param navigationHandler The navigation handler used for back and close navigation.
     */
    fun updateToolbar(canGoBack: Boolean, navigationHandler: BCUIINavigationHandler? = null) {

        // This back item is always created, and tapping it goes back through the same handler that
        // closing uses.
        val backItem = BCUIINavigationItem(
            drawable = app.getDrawableWithTint(
                R.drawable.privatra_sdk_ui_ic_toolbar_arrow_back, R.color.blue_code_white
            ),
            clickListener = MenuItem.OnMenuItemClickListener {
                navigateBack(navigationHandler)
                true
            }

        )

        // The close button appears when either the WebView has history or the fragment argument
        // allowed going back. Example: with no history but canGoBack=true in the arguments, the
        // close button is still shown.
        val closeItem =
            if (canGoBack || this.canGoBack) BCUIINavigationItem(
                drawable = app.getDrawableWithTint(
                    R.drawable.privatra_sdk_ui_ic_close_black_24dp, R.color.blue_code_white
                ),
                clickListener = MenuItem.OnMenuItemClickListener {
                    navigateWithClose(navigationHandler)
                    true
                }
            ) else null

        // For external use the caller's handler receives the toolbar. Without a handler, or when
        // the use is internal, the repository receives it instead.
        if (isExternalUse && navigationHandler != null) {
            navigationHandler.notifyOverrideNavigation(null, backItem, closeItem)
        } else {
            repository.notifyOverrideNavigation(null, backItem, closeItem)
        }
    }
}
