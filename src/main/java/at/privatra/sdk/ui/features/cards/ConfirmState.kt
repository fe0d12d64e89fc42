/*
 * Three confirmation stages: confirmed, unconfirmed, or not yet started.
 */
package at.privatra.sdk.ui.features.cards

internal enum class ConfirmState {
    CONFIRMED,
    UNCONFIRMED,
    NOT_STARTED
}
