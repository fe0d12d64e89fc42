package at.privatra.sdk.ui.business.entities

import at.privatra.sdk.token.BCNotificationType

/**
 * This callback interface is required by BCUIConfig: the SDK calls it for notifications, errors,
 * resets and toolbar changes, and reads the sound and vibration settings from it.
 */
interface BCUIIMainFragmentCallback {

    /**
     * This callback is executed when a notification is received; isError and notificationType
     * decide how it is presented.
     */
    fun onReceiveNotification(identifier: Long, title: String, message: String, isError: Boolean, notificationType: BCNotificationType)

    /**
     * This callback asks the host application to show the given title and toolbar items; a null
     * item shows no item on that side.
     */
    fun overrideNavigation(title: String?, leftItem: BCUIINavigationItem?, rightItem: BCUIINavigationItem?)

    /** This callback asks the host application to restore its own toolbar. */
    fun resetNavigation()

    /** This callback is executed when an error occurred inside the SDK. */
    fun onError(exception: Exception)

    /** Returns whether the SDK plays sounds. */
    fun isSound(): Boolean

    /** Returns whether the SDK vibrates. */
    fun isVibration(): Boolean

    /** This callback is executed when the SDK has been reset. */
    fun onReset()
}
