package at.privatra.sdk.ui.business.entities

/**
 * Optional extension of the main callback; the SDK only calls it when set in BCUIConfig.
 */
public interface BCUIIMainFragmentExtendedCallback {
    /**
     * This callback is called when an error has to be shown.
     * The [errorType] tells which kind of error occurred.
     */
    public fun showError(title: String?, message: String?, errorType: BCUIErrorType)

    /**
     * This callback asks the host application to confirm a payment.
     *
     * @param accepted Called when the user confirms the payment; receives the tip amount.
     * @param denied Called when the user doesn't confirm the payment.
     */
    public fun requestPaymentConfirmation(
        amount: Int,
        currencyCode: String?,
        currencySymbol: String?,
        merchant: String?,
        acceptsTips: Boolean,
        accepted: (Int) -> Unit,
        denied: () -> Unit
    )

    /**
     * This callback is executed after a payment is successful.
     */
    public fun paymentDidSucceed(amount: Int, currencyCode: String?, currencySymbol: String?, merchant: String?)

    /**
     * This callback is executed after a payment failed.
     */
    public fun paymentDidFail(amount: Int, currencyCode: String?, currencySymbol: String?, merchant: String?)
}
