package at.privatra.sdk.ui;

/**
 * Events of the payment screen.
 */
public class PaymentEvents {

    /**
     * Hears about the barcodes of the cards on the payment screen.
     */
    public interface PaymentEventListener extends BarcodeLoader.BarcodeLoadListener {
    }
}
