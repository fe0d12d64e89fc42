package at.privatra.sdk.ui.business.entities

import at.privatra.sdk.token.BCCard
import at.privatra.sdk.token.BCMerchantTokenState
import at.privatra.sdk.token.BCTransactionType

/**
 * This callback interface allows the host application to react to various payment related
 * events.
 */
interface BCUIIMainFragmentPaymentCallback {

    /**
     * This callback is executed as soon as the SDK knows what kind of transaction will be executed.
     */
    fun didRequestUserConfirmation(type: BCTransactionType)

    /**
     * This callback is executed as soon as the SDK has successfully finalised the payment process.
     * See [at.privatra.sdk.token.BCCard]
     */
    fun paymentDidSucceed(card: BCCard?)

    /**
     * This callback is executed as soon as the SDK has failed to finalise the payment process.
     * See [at.privatra.sdk.token.BCCard]
     */
    fun paymentDidFail(card: BCCard?)

    /**
     * This callback is executed as soon as the SDK fetched a new merchant token for a card.
     */
    fun didReceiveMerchantTokenUpdate(state: BCMerchantTokenState)
}
