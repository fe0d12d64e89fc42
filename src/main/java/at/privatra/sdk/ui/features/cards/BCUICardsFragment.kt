/*
 * Hosts the payment screen (BCPaymentScreen) as a child fragment, listens to its callbacks and
 * passes most of them on to BCUICardsViewModel. onCreate builds the view model and the screen and
 * registers this fragment as the screen's listener. onViewCreated adds the screen to the layout,
 * and onDestroy removes the same five listeners. Errors and notifications become dialogs through
 * dialogService. Notifications that arrive while the fragment is not attached are kept in the UI
 * repository and shown on the next onResume.
 */
package at.privatra.sdk.ui.features.cards

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import at.privatra.sdk.token.BCAcknowledgeType
import at.privatra.sdk.token.BCCard
import at.privatra.sdk.token.BCCardMenu
import at.privatra.sdk.token.BCMerchantTokenState
import at.privatra.sdk.token.BCNotificationType
import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenNoNetworkException
import at.privatra.sdk.token.BCTransactionType
import at.privatra.sdk.ui.BCFragmentCard
import at.privatra.sdk.ui.BCCardFragmentPagerAdapter
import at.privatra.sdk.ui.BCPaymentScreen
import at.privatra.sdk.ui.PrivaTraBox
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.entities.BCUIErrorType
import at.privatra.sdk.ui.business.entities.BCUINotification
import at.privatra.sdk.ui.injection.BCUIComponent
import at.privatra.sdk.ui.injection.BCUIViewModelFactory
import at.privatra.sdk.ui.presentation.extensions.toJSONString
import at.privatra.sdk.ui.presentation.util.BCUICurrencyFormatter
import at.privatra.sdk.ui.presentation.views.BCUIPageFragment
import at.privatra.sdk.ui.presentation.viewservices.BCUIIDialogService
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUIIBackButtonParticipant
import at.privatra.sdk.ui.presentation.viewservices.notification.BCUINotificationService

class BCUICardsFragment :
    BCUIPageFragment(), BCUIIBackButtonParticipant,
    BCPaymentScreen.BCUICardsViewListener, BCCardFragmentPagerAdapter.BCNotificationListener,
    BCPaymentScreen.BCWebViewNavigation,
    BCPaymentScreen.BCLoyaltyListener, BCFragmentCard.BCPaymentResultListener {

  /**
   * Back and close presses go to the payment screen, and its returned Boolean is passed back to
   * the caller unchanged.
   */
  override fun handleBackButton(): Boolean = paymentScreen.onBackPressed()

  override fun handleCloseButton(): Boolean = paymentScreen.onCloseMenuClicked()

  /**
   * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
   */
  internal lateinit var viewModel: BCUICardsViewModel

  //************* lifecycle
  ///
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // component must be set first, because the factory below and the later repository lookups read
    // it.
    component = BCUIComponent.get(this)

    // Get ViewModel
    val factory = BCUIViewModelFactory(component)
    // The provider is scoped to this fragment, so the factory only builds a new view model when
    // none is stored for it yet.
    viewModel = ViewModelProviders.of(this, factory).get(BCUICardsViewModel::class.java)

    initializeViewModel(viewModel)

    // A new payment screen is built on every onCreate, and sound, vibration, retailer and colours
    // are read from the view model once at this point.
    paymentScreen = BCPaymentScreen.newInstance().apply {
      enableSound(viewModel.isSoundEnabled)
      enableVibration(viewModel.isVibrateEnabled)

      setBCUICardsViewListener(this@BCUICardsFragment)
      setRetailer(viewModel.retailerId)
      setNotificationListener(this@BCUICardsFragment)
      setWebViewNavigationListener(this@BCUICardsFragment)
      setLoyaltyListener(this@BCUICardsFragment)
      setBCPaymentResultListener(this@BCUICardsFragment)

      // A null colour or padding leaves the screen's own setting untouched.
      viewModel.topBackgroundColor?.let { this.setTopBackgroundColor(it) }
      viewModel.cardsTopPadding?.let { this.setCardsTopPadding(it) }

      // initialize crash reporting listener
      this.setBCCrashReportListener(CrashReportListener(this@BCUICardsFragment))
    }
  }

  /**
   * lateinit: every callback and lifecycle method below assumes onCreate has already assigned it.
   */
  private lateinit var paymentScreen: BCPaymentScreen

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.privatra_sdk_ui_fragment_cards, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // add payment screen (BCPaymentScreen)
    with(childFragmentManager) {
      // The screen is added only when the child manager finds no fragment under its id; otherwise
      // the existing screen is asked to refresh its cards.
      if (findFragmentById(paymentScreen.id) == null) {
        // commitAllowingStateLoss does not throw when the state is already saved, but the
        // transaction can then be lost on restore.
        beginTransaction()
            .replace(R.id.container, paymentScreen)
            .commitAllowingStateLoss()
      } else {
        paymentScreen.updateCards()
      }
    }

    // Each new view starts with a toolbar that has no title and no icons.
    updateToolbar(null, null, null)
  }

  override fun onDestroy() {
    // Removes the listeners that onCreate set, before super.onDestroy runs.
    paymentScreen.unregisterBCUICardsViewListener(this)
    paymentScreen.unregisterNotificationListener(this)
    paymentScreen.unregisterWebViewNavigationListener(this)
    paymentScreen.unregisterLoyaltyListener(this)
    paymentScreen.unregisterBCPaymentResultListener(this)

    super.onDestroy()
  }

  //************* life cycle
  ///
  override fun onResume() {
    super.onResume()

    // A locked token sends the user back and skips the notification and QR steps, but brightness
    // is still raised below.
    if (!component.tokenRepository().isUnlocked()) {
      // Token is locked -> go back
      viewModel.navigateBack()
    } else {

      // Show notifications that occurred while the fragment was not visible
      if (component.uiRepository().cachedNotifications.isNotEmpty()) {
        // Only the first queued notification is shown, with isError false. The whole queue is then
        // cleared, so with three queued entries one dialog appears and the other two are dropped.
        component.uiRepository().cachedNotifications.first().let {
          showNotificationDialog(it.identifier, it.title, it.message, false,
              it.notificationType)
        }
        component.uiRepository().cachedNotifications.clear()
      }

      // process qr code if the user scanned one before
      component.uiRepository().promoCode?.let {
        paymentScreen.processQrCode(it)
        component.uiRepository().promoCode = null
      }

      // process pending lookup data the same way
      component.uiRepository().lookupData?.let {
        paymentScreen.processQrCode(it)
        component.uiRepository().lookupData = null
      }
    }

    // Raised on every resume and reset in onPause, so the two calls always come as a pair.
    viewModel.setBrightnessToMax(activity?.window)
  }

  override fun onPause() {
    super.onPause()
    viewModel.resetBrightness(activity?.window)
  }
  //************* payment screen interaction
  ///
  override fun onViewStateChanged(
      cardViewState: BCPaymentScreen.BCUICardsViewListener.BCUICardViewState?) {
    viewModel.notifyCardViewStateChanged(cardViewState)
  }

  //************* BCCardsViewListener
  ///
  override fun showCardMenu(cardMenu: BCCardMenu?, title: String?) {
    // A null menu is treated as a network failure.
    if (cardMenu != null) {
      // A host with its own card menu callback shows the menu itself; the library's menu is the
      // fallback when there is none.
      if (component.uiRepository().notifyShowCardMenu(cardMenu, title)) return
      // Navigation runs in the animation's end callback, so the card menu opens only after the top
      // background animation has finished.
      paymentScreen.showTopBackgroundAnimation(false, object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator?) {
          super.onAnimationEnd(animation)
          viewModel.navigateToCardMenu(cardMenu, title)
        }
      })
    } else {
      this@BCUICardsFragment.dialogService.displayNetworkErrorDialog()
    }
  }

  override fun onCameraFlashStateChanged(isCameraFlashActivated: Boolean) {
    viewModel.notifyCameraFlashStateChanged(isCameraFlashActivated)
  }

  override fun didReceiveMerchantTokenUpdate(card: BCCard?, state: BCMerchantTokenState) {
    viewModel.notifyDidReceiveMerchantTokenUpdate(card, state)
  }

  override fun showProgress(isVisible: Boolean) {
    // Does nothing when progressService is null.
    progressService?.setProgressVisible(isVisible)
  }

  override fun paymentDidSucceed(card: BCCard?, amount: Int, currencyCode: String?,
      currencySymbol: String?, merchant: String?) {
    // The view model is told first. The null-asserted currencyCode below then throws
    // NullPointerException when it is null, but only after that notification has gone out.
    viewModel.notifyPaymentDidSucceed(card, amount, currencyCode, currencySymbol, merchant)
    // The local notification names the amount as the success screen shows it.
    BCUINotificationService.schedulePaymentSuccess(requireContext(), merchant.orEmpty(),
        BCUICurrencyFormatter(currencyCode!!, currencySymbol).formatAmount(amount))
  }

  override fun paymentError(title: String?, message: String?, errorType: BCUIErrorType?) {
    // A missing error type is reported as NO_NETWORK_NO_TOKEN.
    viewModel.notifyPaymentError(title, message, errorType ?: BCUIErrorType.NO_NETWORK_NO_TOKEN)
  }

  override fun showError(error: BCTokenException?) {
    // A null error and a no-network error both get the generic network dialog. Any other exception
    // shows its message, which must not be null because of the !!.
    if (error == null || error is BCTokenNoNetworkException) {
      this@BCUICardsFragment.dialogService.displayNetworkErrorDialog()
    } else {
      this@BCUICardsFragment.dialogService.displayDialog(R.drawable.privatra_sdk_ui_ic_attention,
          getString(R.string.privatra_sdk_ui_error),
          error.message!!,
          getString(R.string.privatra_sdk_ui_btn_next),
          null, null,
          null,
          BCUIIDialogService.BCUIDialogType.INFO)
    }
  }

  override fun shareString(text: String) {
    viewModel.shareString(requireContext(), text)
  }

  /**
   * onViewCreated also calls this, with all-null arguments, to reset the toolbar.
   */
  override fun updateToolbar(title: String?, navigationIconLeft: Drawable?,
      navigationIconRight: Drawable?) {
    viewModel.updateToolbar(title, navigationIconLeft, navigationIconRight)
  }

  override fun showUrl(url: String?,
      urlType: BCPaymentScreen.BCUICardsViewListener.BCUIUrlType?) {
    // Same ordering as showCardMenu: the web view opens only when the animation ends, and a null
    // URL shows the network error dialog.
    if (url != null) {
      paymentScreen.showTopBackgroundAnimation(false, object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator?) {
          super.onAnimationEnd(animation)
          viewModel.navigateToWebView(url)
        }
      })
    } else {
      this@BCUICardsFragment.dialogService.displayNetworkErrorDialog()
    }
  }

  override fun paymentDidFail(card: BCCard?, amount: Int, currencyCode: String?,
      currencySymbol: String?, merchant: String?) {
    viewModel.notifyPaymentDidFail(card, amount, currencyCode, currencySymbol, merchant)
  }

  override fun requestPaymentConfirmation(amount: Int, currencyCode: String?,
      currencySymbol: String?, merchant: String?, acceptTips: Boolean,
      callback: PrivaTraBox.BCUIPaymentCallback?) {
    viewModel.notifyRequestPaymentConfirmation(amount, currencyCode, currencySymbol, merchant,
        acceptTips, callback)
  }

  override fun didRequestUserConfirmation(card: BCCard?,
      transactionType: BCTransactionType) {
    viewModel.notifyDidRequestUserConfirmation(card, transactionType)
  }

  /**
   * Gives the view model's loyalty data as a JSON string, or null when it has none.
   */
  override fun getLoyaltyData(): String? {
    viewModel.loyaltyData?.let {
      return it.toJSONString()
    }
    return null
  }

  /**
   * *********** Notifications
   */

  /**
   * If the fragment is not active, the notification is not shown but queued in the
   * UI repository. As soon as the app (fragment) becomes active again the first
   * notification of the queue is shown to the user. The host hears every notification at once.
   *
   * @param identifier the identifier defined by the sender
   * @param title the title string to show on the notification UI
   * @param message the body of the notification
   * @param isError set to true if the notification is an error
   * @param notificationType the type of the notification (see BCNotificationType)
   */
  override fun onReceiveNotification(identifier: Long, title: String?, message: String?,
      isError: Boolean, notificationType: BCNotificationType?) {
    // The repository hears about the notification before the attachment check, so it is told even
    // when the dialog is queued. title, message and notificationType are null-asserted and throw
    // if any of them is null.
    component.uiRepository().notifyReceiveNotification(identifier, title!!, message!!, isError, notificationType!!)

    // Any one of these conditions (no activity, an activity that is finishing or destroyed, or a
    // fragment that is not added) stops a dialog from being shown now.
    if (activity == null || activity!!.isFinishing || activity!!.isDestroyed || !isAdded) {
      // add the notification object to the queue in the UI repository
      component.uiRepository().cachedNotifications
          .add(BCUINotification(identifier, title, message, isError, notificationType))

      return
    }

    showNotificationDialog(identifier, title, message, isError, notificationType)
  }

  private fun showNotificationDialog(identifier: Long, title: String, message: String, isError: Boolean,
      notificationType: BCNotificationType) {
    // ALERT shows one button and sends no acknowledgement back. CONFIRM shows two buttons, and
    // each one acknowledges the same identifier to the payment screen, with CANCEL or OK.
    when (notificationType) {
      BCNotificationType.ALERT -> {
        dialogService.displayDialog(-1, title, message, getString(R.string.privatra_sdk_ui_btn_next),
            null, null, null, if (isError)
          BCUIIDialogService.BCUIDialogType.INFO
        else
          BCUIIDialogService.BCUIDialogType.INFO)
      }
      BCNotificationType.CONFIRM -> {
        dialogService.displayDialog(-1, title, message,
            getString(R.string.privatra_sdk_ui_btn_cancel), DialogInterface.OnClickListener { _, _ ->
          paymentScreen.acknowledgeNotification(identifier, BCAcknowledgeType.CANCEL)
            },
            getString(R.string.privatra_sdk_ui_btn_next),
            DialogInterface.OnClickListener { _, _ ->
              paymentScreen.acknowledgeNotification(identifier, BCAcknowledgeType.OK)
            }, if (isError) BCUIIDialogService.BCUIDialogType.INFO
            else BCUIIDialogService.BCUIDialogType.INFO
        )
      }
    }
  }

  /**
   * Plays the top background animation with no end listener, so nothing happens after it finishes.
   */
  fun showTopBackgroundAnimation() {
    paymentScreen.showTopBackgroundAnimation(false, null)
  }

  companion object {
    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment.
     */
    fun createInstance(): BCUICardsFragment {
      // Takes no arguments; all setup happens in onCreate once the fragment is attached.
      return BCUICardsFragment()
    }
  }
}
