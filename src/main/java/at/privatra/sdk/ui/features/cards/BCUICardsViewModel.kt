/*
 * Passes card, payment, error and confirmation events from the cards page straight to the
 * repository. The display settings are getters that read the repository on each access and cache
 * nothing here. Separately, it sets the host window to full brightness and saves the system
 * brightness and mode so they can be restored later. setBrightnessToMax should run before
 * resetBrightness, because until then the saved values are still -1. updateToolbar tints the
 * toolbar icons and then tells the repository to either override or reset the navigation.
 */
package at.privatra.sdk.ui.features.cards

import android.app.Application
import android.graphics.drawable.Drawable
import android.provider.Settings
import android.view.MenuItem
import android.view.Window
import android.view.WindowManager

import at.privatra.sdk.token.BCCard
import at.privatra.sdk.token.BCMerchantTokenState
import at.privatra.sdk.token.BCTransactionType
import at.privatra.sdk.ui.BCPaymentScreen
import at.privatra.sdk.ui.PrivaTraBox
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.BCUIIRepository
import at.privatra.sdk.ui.business.entities.BCUIErrorType
import at.privatra.sdk.ui.business.entities.BCUIINavigationItem
import at.privatra.sdk.ui.business.entities.BCUILoyaltyData
import at.privatra.sdk.ui.presentation.extensions.setTint
import at.privatra.sdk.ui.presentation.viewmodles.BCUIPageViewModel

/**
 * View model of the cards page. It forwards card and payment events to the repository
 * and controls the brightness of the window.
 */
internal class BCUICardsViewModel(private val appContext: Application, private val repository: BCUIIRepository) : BCUIPageViewModel() {

    /**
     * -1 means the system value has not been read yet. Reading happens only while either field is
     * negative, so the first saved pair is kept across repeated max calls.
     */
    private var savedBrightness = -1
    private var savedBrightnessMode = -1

    /**
     * Each getter asks the repository on every access, so changes there show up without a refresh
     * here.
     */
    val cardsTopPadding: Int? get() = repository.cardsTopPadding
    val loyaltyData: BCUILoyaltyData? get() = repository.loyaltyData
    val retailerId: String? get() = repository.retailerId
    val topBackgroundColor: Int? get() = repository.topBackgroundColor
    val isSoundEnabled: Boolean get() = repository.isSoundEnabled
    val isVibrateEnabled: Boolean get() = repository.isVibrateEnabled

    fun notifyCardViewStateChanged(cardViewState: BCPaymentScreen.BCUICardsViewListener.BCUICardViewState?) {
        repository.notifyCardViewStateChanged(cardViewState)
    }

    fun notifyCameraFlashStateChanged(isCameraFlashActivated: Boolean) {
        repository.notifyCameraFlashStateChanged(isCameraFlashActivated)
    }

    fun notifyError(exception: Exception) {
        repository.notifyError(exception)
    }

    fun notifyDidReceiveMerchantTokenUpdate(card: BCCard?, state: BCMerchantTokenState) {
        repository.notifyDidReceiveMerchantTokenUpdate(card, state)
    }

    fun notifyDidRequestUserConfirmation(card: BCCard?, transactionType: BCTransactionType) {
        repository.notifyDidRequestUserConfirmation(card, transactionType)
    }

    fun notifyPaymentDidSucceed(
        card: BCCard?,
        amount: Int,
        currencyCode: String?,
        currencySymbol: String?,
        merchant: String?
    ) {
        repository.notifyPaymentDidSucceed(card, amount, currencyCode, currencySymbol, merchant)
    }

    fun notifyPaymentDidFail(
        card: BCCard?,
        amount: Int,
        currencyCode: String?,
        currencySymbol: String?,
        merchant: String?
    ) {
        repository.notifyPaymentDidFail(card, amount, currencyCode, currencySymbol, merchant)
    }

    fun notifyPaymentError(title: String?, message: String?, errorType: BCUIErrorType) {
        repository.notifyPaymentError(title, message, errorType)
    }

    fun notifyRequestPaymentConfirmation(
        amount: Int,
        currencyCode: String?,
        currencySymbol: String?,
        merchant: String?,
        acceptTips: Boolean,
        callback: PrivaTraBox.BCUIPaymentCallback?
    ) {
        repository.notifyRequestPaymentConfirmation(amount, currencyCode, currencySymbol, merchant, acceptTips, callback)
    }

    /**
     * A null window is ignored. Automatic mode removes the window override so the system controls
     * brightness again. Otherwise the 0..255 system scale becomes the window's 0..1 fraction, for
     * example 255 gives 1.0 and 128 gives about 0.502.
     */
    private fun setWindowBrightness(window: Window?, brightness: Int, mode: Int) {
        if (window != null) {
            val lp = window.attributes
            if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
            } else {
                lp.screenBrightness = brightness.toFloat() / 255
            }
            // The attributes have to be assigned back to the window for the changed value to
            // apply.
            window.attributes = lp
        }
    }

    /**
     * Saves the system values once, then forces full window brightness whether or not saving
     * succeeded.
     */
    fun setBrightnessToMax(window: Window?) {
        if (savedBrightness < 0 || savedBrightnessMode < 0) {
            try {
                savedBrightness = Settings.System.getInt(appContext.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
                // If the brightness read succeeds but this read throws, savedBrightness is set
                // while the mode stays -1, so the next call tries both reads again.
                savedBrightnessMode =
                    Settings.System.getInt(appContext.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE)
            } catch (ignored: Settings.SettingNotFoundException) {
                // no system brightness value available; the window brightness is still set to max
            }
        }
        // Passing manual mode makes setWindowBrightness take the 255 / 255 = 1.0 path.
        setWindowBrightness(
            window,
            255,
            Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
        )
    }

    /**
     * Applies whatever was saved; a saved automatic mode just clears the override.
     */
    fun resetBrightness(window: Window?) {
        setWindowBrightness(window, savedBrightness, savedBrightnessMode)
    }

    fun updateToolbar(title: String?, navigationIconLeft: Drawable?, navigationIconRight: Drawable?) {
        // Both icons get the same white tint before they are handed to the navigation.
        navigationIconLeft?.setTint(appContext, R.color.blue_code_white)
        navigationIconRight?.setTint(appContext, R.color.blue_code_white)

        // Update the navigation with the navigation items (if set)
        when {
            // If at least one icon is present, the navigation is overridden and the missing side
            // is passed as null. If both are null, the default navigation is restored.
            navigationIconLeft != null || navigationIconRight != null -> repository.notifyOverrideNavigation(
                title,
                if (navigationIconLeft != null) BCUIINavigationItem(navigationIconLeft,
                    MenuItem.OnMenuItemClickListener {
                        navigateBack()
                        // Returning true tells Android the click was handled.
                        return@OnMenuItemClickListener true
                    }) else null,
                if (navigationIconRight != null) BCUIINavigationItem(navigationIconRight,
                    MenuItem.OnMenuItemClickListener {
                        // The right icon closes the flow, while the left one goes back a step.
                        navigateWithClose()
                        return@OnMenuItemClickListener true
                    }) else null
            )
            else -> repository.notifyResetNavigation()
        }
    }
}
