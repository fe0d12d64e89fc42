/*
 * Converts the UI config to and from its parcelable form. toParcelable keeps only the plain fields
 * and the optional values. toBCUIConfig rebuilds a config from those values, with a callback that
 * ignores every event. The original callback therefore does not survive a round trip. Optionals
 * that were null come back as an object that answers null or false. JvmName sets the Java class
 * name that holds these functions.
 */
@file:JvmName("BCUIConfigParcelableKt")

package at.privatra.sdk.ui.presentation.extensions

import android.location.Location

import at.privatra.sdk.token.BCNotificationType
import at.privatra.sdk.ui.business.entities.BCUIConfig
import at.privatra.sdk.ui.business.entities.BCUIConfigOptionals
import at.privatra.sdk.ui.business.entities.BCUIIMainFragmentCallback
import at.privatra.sdk.ui.business.entities.BCUIINavigationItem

/**
 * Rebuild the config with its default value for the missing ones
 */
internal fun BCUIConfigParcelable.toBCUIConfig(): BCUIConfig {
    // Callback methods are no-ops; the colour, padding, notification and location optionals are
    // the ones carried by the parcel.
    return BCUIConfig(
            appScheme = this.appScheme,
            callback = object : BCUIIMainFragmentCallback {
                // Notifications, navigation changes, errors and resets sent to the rebuilt config
                // are dropped.
                override fun onReceiveNotification(
                        identifier: Long,
                        title: String,
                        message: String,
                        isError: Boolean,
                        notificationType: BCNotificationType,
                ) {
                }

                override fun overrideNavigation(
                        title: String?,
                        leftItem: BCUIINavigationItem?,
                        rightItem: BCUIINavigationItem?,
                ) {
                }

                override fun resetNavigation() {
                }

                override fun onError(exception: Exception) {
                }

                // Sound and vibration both report as enabled.
                override fun isSound(): Boolean {
                    return true
                }

                override fun isVibration(): Boolean {
                    return true
                }

                override fun onReset() {
                }
            },
            sdkHost = this.sdkHost,
            environment = this.environment,
            urlScheme = this.urlScheme,
            optionals = object : BCUIConfigOptionals {
                // The qualified this reads from the receiving parcelable; a plain this here would
                // mean the anonymous optionals object.
                override fun topBackgroundColor(): Int? = this@toBCUIConfig.topBackgroundColor
                override fun cardsTopPadding(): Int? = this@toBCUIConfig.cardsTopPadding
                override fun overrideLocationData(): Boolean = this@toBCUIConfig.overrideLocationData
                override fun userNotificationGranted(): Boolean = this@toBCUIConfig.userNotificationGranted
                override fun locationData(): Location? = this@toBCUIConfig.locationData

            }
    )
}

/**
 * Convert the config into its parcelable form
 */
internal fun BCUIConfig.toParcelable(): BCUIConfigParcelable {
    // Missing optionals give a null colour, padding and location, and false for both flags. For
    // example, a config whose optionals is null parcels as (null, null, false, false, null).
    return BCUIConfigParcelable(
            appScheme = this.appScheme,
            sdkHost = this.sdkHost,
            environment = this.environment,
            urlScheme = this.urlScheme,
            topBackgroundColor = this.optionals?.topBackgroundColor(),
            cardsTopPadding = this.optionals?.cardsTopPadding(),
            userNotificationGranted = this.optionals?.userNotificationGranted() ?: false,
            overrideLocationData = this.optionals?.overrideLocationData() ?: false,
            locationData = this.optionals?.locationData(),
    )
}
