/*
 * Declares the shared UI state and the hooks the UI layer raises. The state covers the endpoint,
 * retailer, scheme, layout tweaks, location, cached notifications and feedback flags. The notify
 * methods cover scanning, web view loading, navigation, onboarding, payments, errors, merchant
 * token updates and the camera flash. Unlike the other repositories here, this one is not created
 * lazily: createInstance must run before getInstance. Each createInstance call replaces the stored
 * instance with a new BCUIRepository built from the config and the m-commerce and token
 * repositories.
 */
package at.privatra.sdk.ui.business

import android.location.Location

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

interface BCUIIRepository {

    var customEndpoint: String?
    var retailerId: String?
    var lookupData: String?
    var appScheme: String?
    var loyaltyData: BCUILoyaltyData?
    var customCardMenuItems: BCUIMainFragmentCardMenuCustomItems?

    var locationData: Location?
    var overrideLocationData: Boolean
    var topBackgroundColor: Int?
    var cardsTopPadding: Int?
    var promoCode: String?
    var cachedNotifications: MutableList<BCUINotification>
    var userNotificationGranted: Boolean

    var isVibrateEnabled: Boolean
    var isSoundEnabled: Boolean
    var isResumeAllowed: Boolean

    fun onDestroy()

    fun notifyQrCodeScanned(card: BCCard?)
    fun notifyReceiveNotification(identifier: Long, title: String, message: String, isError: Boolean, notificationType: BCNotificationType)
    fun notifyWebViewStartLoading()
    fun notifyWebViewLoadingProgress(progress: Int)
    fun notifyShowCardMenu(cardMenu: BCCardMenu, cardId: String?): Boolean
    fun notifyWebViewFinishedLoading()
    fun notifyReset()
    fun notifyResetNavigation()
    fun notifyOverrideNavigation(title: String?, leftItem: BCUIINavigationItem?, rightItem: BCUIINavigationItem?)
    fun notifyCardViewStateChanged(cardViewState: BCPaymentScreen.BCUICardsViewListener.BCUICardViewState?)
    fun notifyOnboardingStarted()
    fun notifyOnboardingCompleted(card: BCCard?)
    fun notifyRequestPaymentConfirmation(amount: Int, currencyCode: String?, currencySymbol: String?, merchant: String?, acceptTips: Boolean, callback: PrivaTraBox.BCUIPaymentCallback?)
    fun notifyPaymentConfirmed(card: BCCard?)
    fun notifyPaymentDidSucceed(card: BCCard?, amount: Int, currencyCode: String?, currencySymbol: String?, merchant: String?)
    fun notifyPaymentDidFail(card: BCCard?, amount: Int, currencyCode: String?, currencySymbol: String?, merchant: String?)
    fun notifyPaymentError(title: String?, message: String?, errorType: BCUIErrorType)
    fun notifyError(exception: Exception)
    fun notifyLastCardDeleted()
    fun notifyDidReceiveMerchantTokenUpdate(card: BCCard?, state: BCMerchantTokenState)
    fun notifyDidRequestUserConfirmation(card: BCCard?, transactionType: BCTransactionType)
    fun notifyCameraFlashStateChanged(isCameraFlashActivated: Boolean)

    companion object {
        // The field holds the concrete class, and getInstance hands it out through the interface.
        private lateinit var repository: BCUIRepository
        fun createInstance(config: BCUIConfig, mCommerceRepository: BCUIIMCommerceRepository, tokenRepository: BCUIITokenRepository): BCUIIRepository {
            // Callers that kept the previous instance still hold it, while later getInstance calls
            // see only the new one.
            repository = BCUIRepository(config, mCommerceRepository, tokenRepository)
            return repository
        }

        // Before any createInstance call this throws UninitializedPropertyAccessException.
        // BCUtilDeviceInfo catches that and uses an empty scheme.
        fun getInstance(): BCUIIRepository {
            return repository
        }
    }
}
