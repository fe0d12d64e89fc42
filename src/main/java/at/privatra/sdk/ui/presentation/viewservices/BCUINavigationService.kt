package at.privatra.sdk.ui.presentation.viewservices

import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUIINavigationHandler
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUIIViewRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUINavigationRequestModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Disposing this service disposes every route subscribed through it at once; one instance can
 * serve several view requests, as each call only adds to the same container.
 */
class BCUINavigationService : Disposable {


    /**
     * Leaves the shared fallback handler untouched, so navigators keep using whatever handler was
     * stored before.
     */
    constructor()

    /**
     * Overwrites the shared fallback handler for every navigator, not just for this instance.
     */
    constructor(handler: BCUIINavigationHandler) {
        navigationHandler = handler
    }

    companion object {
        const val DEEP_LINK_BACK = "deep_link_back"

        // holds backup value of current handler to be able to navigate back when fragment's reference to handler is null
        internal var navigationHandler: BCUIINavigationHandler? = null
    }

    // the current subscriptions that are still pending
    private val subscriptions = CompositeDisposable()

    /**
     * Disposes all current subscriptions.
     */
    override fun dispose() {
        // A disposed CompositeDisposable also disposes anything added later, so this service
        // cannot be reused afterwards.
        this.subscriptions.dispose()
    }

    /**
     * Is set to true if all subscriptions are disposed
     */
    override fun isDisposed(): Boolean {
        return this.subscriptions.isDisposed
    }

    /**
     * Subscribe to a view request and handle the navigation logic.
     * @param viewRequest the view request to subscribe to
     */
    internal fun subscribeViewRequest(viewRequest: BCUIIViewRequest<BCUINavigationRequestModel>) {

        // Each subscription below subscribes separately to this observable, so a request is
        // matched against all eight filters and handled on the main thread.
        val observable: Observable<BCUINavigationRequestModel> = viewRequest.getNotifications().observeOn(AndroidSchedulers.mainThread())


        // back navigator logic
        subscriptions.add(observable.filter(BackRequestFilter).map(BackRequestMapper).subscribe(BackNavigator,
                BackErrorLogger))

        // close navigator logic
        subscriptions.add(observable.filter(CloseRequestFilter).map(CloseRequestMapper).subscribe(CloseNavigator,
                CloseErrorLogger))

        // pin page navigator logic
        subscriptions.add(observable.filter(MainRequestFilter).subscribe(PinPageNavigator,
                MainErrorLogger))

        // web view page navigator logic
        subscriptions.add(observable.filter(WebViewRequestFilter).map(WebViewRequestMapper).subscribe(WebViewNavigator,
                WebViewErrorLogger))

        // cards page navigator logic
        subscriptions.add(observable.filter(CardViewRequestFilter).subscribe(CardsPageNavigator,
                CardsErrorLogger))

        // share intent navigator logic
        subscriptions.add(observable.filter(ShareRequestFilter).map(ShareRequestMapper).subscribe(ShareIntentLauncher,
                ShareErrorLogger))

        // card menü page navigator logic
        subscriptions.add(observable.filter(CardMenuRequestFilter).map(CardMenuRequestMapper).subscribe(CardMenuNavigator,
                CardMenuErrorLogger))

        // settings page navigator logic
        subscriptions.add(observable.filter(SettingsRequestFilter).map(SettingsRequestMapper).subscribe(SettingsNavigator,
                SettingsErrorLogger))
    }
}
