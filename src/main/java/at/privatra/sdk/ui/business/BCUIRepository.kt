package at.privatra.sdk.ui.business

import android.location.Location
import android.net.Uri

import at.privatra.sdk.token.BCCard
import at.privatra.sdk.token.BCCardMenu
import at.privatra.sdk.token.BCMerchantTokenState
import at.privatra.sdk.token.BCNotificationType
import at.privatra.sdk.token.BCTransactionType
import at.privatra.sdk.ui.BCPaymentScreen
import at.privatra.sdk.ui.PrivaTraBox
import at.privatra.sdk.ui.business.entities.BCUIConfig
import at.privatra.sdk.ui.business.entities.BCUIErrorType
import at.privatra.sdk.ui.business.entities.BCUIINavigationItem
import at.privatra.sdk.ui.business.entities.BCUILoyaltyData
import at.privatra.sdk.ui.business.entities.BCUIMainFragmentCardMenuCustomItems
import at.privatra.sdk.ui.business.entities.BCUINotification
import at.privatra.sdk.ui.presentation.extensions.toBCUIConfig
import at.privatra.sdk.ui.presentation.extensions.toParcelable

/**
 * Relays UI events to the host callbacks held in config. Optional callbacks (state, payment,
 * extended, card menu, web view) are skipped silently when null, while config.callback is always
 * invoked.
 */
class BCUIRepository(
    private var config: BCUIConfig,
    private val mCommerceRepository: BCUIIMCommerceRepository,
    private val tokenRepository: BCUIITokenRepository
) : BCUIIRepository {
    override var isSoundEnabled = false
    override var isVibrateEnabled = false
    override var appScheme: String? = null
    override var retailerId: String? = null
    override var promoCode: String? = null
    override var lookupData: String? = null
    override var isResumeAllowed = false
    override var customEndpoint: String? = null
    override var cachedNotifications = mutableListOf<BCUINotification>()
    private var cardViewState: BCPaymentScreen.BCUICardsViewListener.BCUICardViewState? = null

    override var topBackgroundColor: Int? = null
    override var cardsTopPadding: Int? = null
    override var userNotificationGranted: Boolean = false
    override var overrideLocationData: Boolean = false
    override var locationData: Location? = null
    override var loyaltyData: BCUILoyaltyData? = null
    override var customCardMenuItems: BCUIMainFragmentCardMenuCustomItems? = null

    init {
        isSoundEnabled = config.callback.isSound()
        isVibrateEnabled = config.callback.isVibration()
        appScheme = config.appScheme
        // Without optionals, the colour, padding, notification and location fields keep their
        // defaults of null or false.
        config.optionals?.let {
            topBackgroundColor = it.topBackgroundColor()
            cardsTopPadding = it.cardsTopPadding()
            userNotificationGranted = it.userNotificationGranted()
            overrideLocationData = it.overrideLocationData()
            locationData = it.locationData()
        }
        customCardMenuItems = config.customCardMenuItems
        // Reads the deep link the app was opened with. Every branch below requires the link's
        // scheme to equal appScheme, so links with another scheme are ignored entirely.
        config.urlScheme?.let {
            val uri = Uri.parse(it)
            val isSameScheme = uri.scheme == config.appScheme
            // A barcode request is accepted in three shapes: appScheme as host with a
            // "request-barcode" path, or "request-barcode" or "payment-request" as host.
            val isRequestBarcodeLink = uri.host == config.appScheme && uri.path == "request-barcode"
                    || uri.host == "request-barcode"
                    || uri.host == "payment-request"

            // The link is forwarded only once the SDK is registered. An unregistered SDK drops it
            // here, and nothing in this class keeps it for later.
            if (isSameScheme && isRequestBarcodeLink && tokenRepository.isSdkRegistered()) {
                mCommerceRepository.initWithIntentData(uri)
            }
            // A missing query parameter leaves the field null, the same as when no link matched.
            if (isSameScheme && uri.host == "retailer") {
                // retailer (retailerId) - if app is opened via deeplink.
                retailerId = uri.getQueryParameter("retailerId")
            }

            if (isSameScheme && uri.host == "promocode") {
                // promocode (code) - if app is opened via deeplink.
                promoCode = uri.getQueryParameter("code")
            }

            if (isSameScheme && uri.host == "lookup") {
                // lookup data (data) - if app is opened via deeplink.
                lookupData = uri.getQueryParameter("data")
            }
        }
    }

    override fun notifyCameraFlashStateChanged(isCameraFlashActivated: Boolean) {
        if (isCameraFlashActivated) {
            config.stateCallback?.onCameraFlashActivated()
        } else {
            config.stateCallback?.onCameraFlashDeactivated()
        }
    }

    /**
     * A null state dispatches nothing but is still stored, so the next call sees null as the
     * previous state.
     */
    override fun notifyCardViewStateChanged(cardViewState: BCPaymentScreen.BCUICardsViewListener.BCUICardViewState?) {
        cardViewState?.also {
            when (it) {
                BCPaymentScreen.BCUICardsViewListener.BCUICardViewState.SCAN -> {
                    config.stateCallback?.onQrCodeScanViewOpened()
                }

                BCPaymentScreen.BCUICardsViewListener.BCUICardViewState.BLUEBUY -> {
                    config.stateCallback?.onBluebuyStarted()
                }

                else -> {
                    config.stateCallback?.onQrCodeScanViewClosed()

                    // leaving bluebuy also stops it
                    if (this.cardViewState == BCPaymentScreen.BCUICardsViewListener.BCUICardViewState.BLUEBUY) {
                        config.stateCallback?.onBluebuyStopped()
                    }
                }
            }
        }

        // Stored after dispatch so that the next call can detect a transition out of BLUEBUY.
        this.cardViewState = cardViewState
    }

    override fun notifyDidReceiveMerchantTokenUpdate(card: BCCard?, state: BCMerchantTokenState) {
        config.paymentCallback?.didReceiveMerchantTokenUpdate(state)
    }

    override fun notifyDidRequestUserConfirmation(card: BCCard?, transactionType: BCTransactionType) {
        config.paymentCallback?.didRequestUserConfirmation(transactionType)
    }

    override fun notifyError(exception: Exception) {
        config.callback.onError(exception)
    }

    override fun notifyLastCardDeleted() {
        config.stateCallback?.onLastCardDeleted()
    }

    override fun notifyOnboardingCompleted(card: BCCard?) {
        config.stateCallback?.onOnboardingCompleted(card)
    }

    override fun notifyOnboardingStarted() {
        config.stateCallback?.onOnboardingStarted()
    }

    override fun notifyOverrideNavigation(
        title: String?,
        leftItem: BCUIINavigationItem?,
        rightItem: BCUIINavigationItem?
    ) {
        config.callback.overrideNavigation(title, leftItem, rightItem)
    }

    override fun notifyPaymentConfirmed(card: BCCard?) {
        config.stateCallback?.onPaymentConfirmed(card)
    }

    override fun notifyPaymentDidFail(
        card: BCCard?,
        amount: Int,
        currencyCode: String?,
        currencySymbol: String?,
        merchant: String?
    ) {
        config.paymentCallback?.paymentDidFail(card)
        // paymentCallback always gets the card. The extended callback with amount and currency is
        // added only when the SDK config enables card callbacks, and a null SDK config counts as
        // disabled.
        if (tokenRepository.uiSdkConfig?.isCardCallback() == true) {
            config.extendedCallback?.paymentDidFail(amount, currencyCode, currencySymbol, merchant)
        }
    }

    override fun notifyPaymentDidSucceed(
        card: BCCard?,
        amount: Int,
        currencyCode: String?,
        currencySymbol: String?,
        merchant: String?
    ) {
        config.paymentCallback?.paymentDidSucceed(card)
        if (tokenRepository.uiSdkConfig?.isCardCallback() == true) {
            config.extendedCallback?.paymentDidSucceed(amount, currencyCode, currencySymbol, merchant)
        }
    }

    /**
     * Unlike the payment results, this has no basic-callback path, so the error is dropped unless
     * card callbacks are enabled.
     */
    override fun notifyPaymentError(title: String?, message: String?, errorType: BCUIErrorType) {
        if (tokenRepository.uiSdkConfig?.isCardCallback() == true) {
            config.extendedCallback?.showError(title, message, errorType)
        }
    }

    override fun notifyQrCodeScanned(card: BCCard?) {
        config.stateCallback?.onQrCodeScanned(card)
    }

    override fun notifyReceiveNotification(
        identifier: Long,
        title: String,
        message: String,
        isError: Boolean,
        notificationType: BCNotificationType
    ) {
        config.callback.onReceiveNotification(identifier, title, message, isError, notificationType)
    }

    override fun notifyRequestPaymentConfirmation(
        amount: Int,
        currencyCode: String?,
        currencySymbol: String?,
        merchant: String?,
        acceptTips: Boolean,
        callback: PrivaTraBox.BCUIPaymentCallback?
    ) {
        // When card callbacks are disabled or no extended callback is set, neither
        // paymentAuthorized nor paymentCanceled is ever called on the given callback.
        if (tokenRepository.uiSdkConfig?.isCardCallback() == true) {
            config.extendedCallback?.requestPaymentConfirmation(
                amount,
                currencyCode,
                currencySymbol,
                merchant,
                acceptTips,
                { additionalTip ->
                    callback?.paymentAuthorized(amount, additionalTip, currencyCode, currencySymbol, merchant)
                },
                {
                    callback?.paymentCanceled(currencyCode, currencySymbol)
                },
            )
        }
    }

    override fun notifyReset() {
        config.callback.onReset()
    }

    override fun notifyResetNavigation() {
        config.callback.resetNavigation()
    }

    override fun notifyShowCardMenu(
        cardMenu: BCCardMenu,
        cardId: String?
    ): Boolean {
        // The return value tells the caller whether a host handler existed, so it can fall back to
        // its own menu when false.
        config.cardMenuCallback?.showCardMenu(cardMenu, cardId)
        return config.cardMenuCallback != null
    }

    override fun notifyWebViewFinishedLoading() {
        // Web view progress events share the same gate: they reach the host only when the SDK
        // config enables web view callbacks.
        if (tokenRepository.uiSdkConfig?.isWebViewCallback() == true) {
            config.extendedWebViewCallback?.didFinishLoadingWebView()
        }
    }

    override fun notifyWebViewLoadingProgress(progress: Int) {
        if (tokenRepository.uiSdkConfig?.isWebViewCallback() == true) {
            config.extendedWebViewCallback?.estimatedLoadingProgress(progress)
        }
    }

    override fun notifyWebViewStartLoading() {
        if (tokenRepository.uiSdkConfig?.isWebViewCallback() == true) {
            config.extendedWebViewCallback?.didStartLoadingWebView()
        }
    }

    override fun onDestroy() {
        // Replaces config with one rebuilt from its parcelable form, so what config holds after
        // destroy is whatever that round trip produces.
        config = config.toParcelable().toBCUIConfig()
    }

    companion object
}
