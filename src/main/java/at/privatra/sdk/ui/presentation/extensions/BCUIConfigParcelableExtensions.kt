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
    // Callback methods are no-ops and all optionals are reset to defaults, so colour, padding,
    // notification and location values carried by the parcel are not restored here.
    return BCUIConfig(
            appScheme = this.appScheme,
            callback = object : BCUIIMainFragmentCallback {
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

                // Sound and vibration report enabled in the rebuilt config.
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
                override fun topBackgroundColor(): Int? = null
                override fun cardsTopPadding(): Int? = null
                override fun overrideLocationData(): Boolean = false
                override fun userNotificationGranted(): Boolean = false
                override fun locationData(): Location? = null

            }
    )
}

/**
 * Convert the config into its parcelable form
 */
internal fun BCUIConfig.toParcelable(): BCUIConfigParcelable {
    // A missing optionals object yields null for the nullable fields and false for both flags.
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
