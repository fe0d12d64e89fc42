/*
 * Holds one notification's title, message, error flag and type, with identifier defaulting to 0
 * when not given.
 */
package at.privatra.sdk.ui.business.entities

import at.privatra.sdk.token.BCNotificationType

data class BCUINotification(
    val identifier: Long = 0,
    val title: String,
    val message: String,
    val isError: Boolean,
    val notificationType: BCNotificationType,
)
