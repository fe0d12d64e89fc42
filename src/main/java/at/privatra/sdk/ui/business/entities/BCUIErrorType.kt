/*
 * Names the error kinds passed to showError so the host can react to each.
 */
package at.privatra.sdk.ui.business.entities

enum class BCUIErrorType {
    TOKEN_VALIDITY_EXPIRED,
    NO_NETWORK_NO_TOKEN,
    MCOMMERCE_FAILED,
    BLUEBUY_NOT_SUPPORTED,
    BLUEBUY_NO_MACHINE_FOUND,
    BLUEBUY_CONNECTION_ISSUE
}
