package at.privatra.sdk.ui.business.entities

import android.location.Location

/**
 * Optional settings of BCUIConfig; a null value keeps the SDK's default.
 */
interface BCUIConfigOptionals {

    /** The colour of the background above the cards. */
    fun topBackgroundColor(): Int?

    /** The padding above the cards. */
    fun cardsTopPadding(): Int?

    /** Whether the user has granted notifications to the host application. */
    fun userNotificationGranted(): Boolean

    /** Whether locationData is used instead of the device location. */
    fun overrideLocationData(): Boolean

    /** The location used when the device location is overridden or not available. */
    fun locationData(): Location?
}
