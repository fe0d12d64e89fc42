package at.privatra.sdk.ui.features.vas

import android.app.Application

import at.privatra.sdk.ui.business.BCUIIRepository
import at.privatra.sdk.ui.presentation.extensions.toJSONString
import at.privatra.sdk.ui.presentation.viewmodles.BCUIPageViewModel
import at.privatra.sdk.ui.presentation.viewservices.BCUINetworkObserver

import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay

/**
 * This class contains the view model for the [BCUIOverlayWebViewFragment].
 */
internal class BCUIOverlayWebViewViewModel(
    application: Application,
    private val repository: BCUIIRepository,
    private val networkObserver: BCUINetworkObserver
) : BCUIPageViewModel() {


    /**
     * Returns the url for the WebView.
     */
    val url: BehaviorRelay<String> = BehaviorRelay.createDefault("")

    /**
     * Returns the title for the WebView.
     */
    var title: BehaviorRelay<String> = BehaviorRelay.createDefault("")

    /**
     * Flag which indicates if the _back button_ should be enabled.
     */
    var canGoBack: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(true)

    /**
     * Flag which indicates if the WebView should be in _loading state_.
     */
    var isLoading: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(true)

    /**
     * Returns the back trigger used to notify the WebView.
     */
    val backTrigger = PublishRelay.create<Unit>()

    /**
     * Returns the close trigger used to close the overlay WebView.
     */
    val closeTrigger = PublishRelay.create<Unit>()


    /**
     * Returns the loyalty data.
     */
    val loyaltyData: String?
        get() = repository.loyaltyData?.toJSONString()


    /* ****************************************
     * User Actions
     **************************************** */

    /**
     * Notifies that a _button back_ has been pressed on the WebView.
     */
    fun onBackButtonClicked() {
        // Every press is emitted as an event, and a subscriber that attaches later never receives
        // a press from before it subscribed.
        backTrigger.accept(Unit)
    }

    /**
     * Notifies that a _button close_ has been pressed on the WebView.
     */
    fun onCloseButtonClicked() {
        // The close event is not kept either, so the view must already observe closeTrigger before
        // the button can be pressed.
        closeTrigger.accept(Unit)
    }


    /* ****************************************
     * View Service Communication (Commands)
     **************************************** */

    /**
     * Checks if the provided WebView [url] is valid.
     *
     * @return `true` if the [url] is not blank and the network is connected, `false` otherwise.
     */
    fun isUrlValid(): Boolean =
        url.value?.isNotBlank() == true && networkObserver.isNetworkConnected()
}
