package at.privatra.sdk.ui;

import java.util.TimerTask;

/**
 * Follows the barcode of one card: once loading has finished, the barcode's lifetime starts in
 * BCUtilBarcodeTimeoutManager, and the listener hears when it has expired.
 */
public class BarcodeLoader {

    /**
     * Lifetime of a barcode, the one BCUtilBarcodeTimeoutManager checks.
     */
    static final long BARCODE_LIFETIME = 1000 * 240;

    private final String cardId;
    private final BarcodeLoadListener listener;
    private BCUtilAdvancedTimer expiryTimer;

    public BarcodeLoader(String cardId, BarcodeLoadListener listener) {
        this.cardId = cardId;
        this.listener = listener;
    }

    /**
     * The card's barcode has been received: its lifetime starts now, and a later barcode starts
     * it again.
     */
    public void finishLoading() {
        // BCUtilBarcodeTimeoutManager measures BARCODE_LIFETIME, 240,000 ms or four minutes, from
        // this time.
        BCUtilBarcodeTimeoutManager.setBarcodeTimeout(cardId, System.currentTimeMillis());

        // Without this cancel, the timer of an earlier barcode would report expiry while a newer
        // barcode is still valid.
        if (expiryTimer != null) {
            expiryTimer.cancel();
        }
        // A fresh timer per barcode, so each one runs the full lifetime.
        expiryTimer = new BCUtilAdvancedTimer();
        expiryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                listener.onBarcodeExpired(cardId);
            }
        }, BARCODE_LIFETIME);
    }

    public interface BarcodeLoadListener {

        /**
         * The barcode of a card has expired; called on a timer thread.
         *
         * @param cardId id of the card
         */
        void onBarcodeExpired(String cardId);
    }
}
