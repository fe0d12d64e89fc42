/*
 * Distinguishes plain payment, payment with tipping, mcommerce and bluebuy flows.
 */
package at.privatra.sdk.ui.features.cards

internal enum class PaymentState{
    PAYMENT,
    PAYMENT_TIPPING,
    MCOMMERCE,
    BLUEBUY
}
