package at.privatra.sdk.ui;

/**
 * What the PrivaTraBox of a card shows: the barcode, or one of the screens that take the box
 * over during a payment.
 */
public enum PrivaTraBoxState {
    /**
     * Every value except BARCODE is a payment screen that takes the box over.
     */
    BARCODE, PAYMENT, PAYMENT_CONFIRMED, PAYMENT_DONE, PAYMENT_INFO, MERCHANT_TOKEN_UPDATE
}
