package at.privatra.sdk.ui.business.entities

import at.privatra.sdk.token.BCCard

/**
 * This callback interface allows the host application to react to various events that are triggered while
 * interacting with the SDK.
 */
interface BCUIIMainFragmentStateCallback {
    /** This callback is executed as soon as the user starts the Bluebuy process. */
    fun onBluebuyStarted()

    /** This callback is executed as soon as the user stops the Bluebuy process. */
    fun onBluebuyStopped()

    /** This callback is executed as soon as the QR Code scanner view is opened. */
    fun onQrCodeScanViewOpened()

    /** This callback is executed as soon as the user closes the QR Code scanner view. */
    fun onQrCodeScanViewClosed()

    /**
     * This callback is executed as soon as a QR Code has been scanned.
     */
    fun onQrCodeScanned(card: BCCard?)

    /**
     * This callback is executed as soon as a payment has been confirmed.
     */
    fun onPaymentConfirmed(card: BCCard?)

    /** This callback is executed after the last card has been removed from the app. */
    fun onLastCardDeleted()

    /** This callback is executed when the onboarding process has started.*/
    fun onOnboardingStarted()

    /** This callback is executed after the onboarding has been completed successfully.*/
    fun onOnboardingCompleted(card: BCCard?)

    /** In Devices with a flash light, this callback is executed when that flash light is enabled.*/
    fun onCameraFlashActivated()

    /** In Devices with a flash light, this callback is executed when that flash light is disabled.*/
    fun onCameraFlashDeactivated()
}
