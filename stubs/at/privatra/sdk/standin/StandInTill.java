package at.privatra.sdk.standin;

import at.privatra.sdk.token.BCAcknowledgeType;
import at.privatra.sdk.token.BCMerchantTokenState;
import at.privatra.sdk.token.BCNotificationType;
import at.privatra.sdk.token.BCTransactionType;
import at.privatra.sdk.token.StandInWallet;

/**
 * Stand-in, not part of the SDK: the till's side of the stand-in payment backend, for tests and the
 * example host. A till asks the card that shows a barcode for a payment, the app's answer
 * (BCTokenManager.approvePayment / cancelPayment) settles it, and the till reads the outcome here. It
 * also pushes merchant-token updates, notifications and the loyalty notification, and reads back how
 * the user answered a notification. Everything the app hears arrives on the main thread (under
 * Robolectric: idle the main looper).
 */
public final class StandInTill {
    private StandInTill() {
    }

    /**
     * Starts over: drops the wallet (its cards, codes, payments and registered callbacks) and has the
     * stand-in data read again, from the file the system property privatra.standin.data names now.
     */
    public static void reset() {
        StandInWallet.reset();
    }

    /** The code the card with this id shows now (the last code issued for it, else its offline code), or null. */
    public static String getShownBarcode(String cardId) {
        return StandInWallet.current().getShownBarcode(cardId);
    }

    /**
     * Asks the card that shows this barcode (its current long or short code, or its offline code) for a
     * payment. Every registered BCTokenPaymentCallback gets onRequestPaymentConfirmation.
     *
     * @param amount         in cents
     * @param tippingChoices passed on to the app as they are; null or empty: no tipping
     * @return the payment's id
     * @throws IllegalArgumentException no card shows the barcode, or no amount or currency code
     * @throws IllegalStateException    the wallet is not registered
     */
    public static long requestPayment(String barcode, int amount, String currencyCode, String currencySymbol,
                                      String merchant, int[] tippingChoices, BCTransactionType transactionType) {
        return StandInWallet.current().requestPayment(barcode, amount, currencyCode, currencySymbol, merchant,
                tippingChoices, transactionType);
    }

    /** The payment as the backend sees it (status, tip, message), or null for an unknown id. */
    public static StandInWallet.Payment getPayment(long paymentId) {
        return StandInWallet.current().getPayment(paymentId);
    }

    public static void pushMerchantTokenUpdate(String cardId, BCMerchantTokenState state, String headerMessage,
                                               String footerMessage) {
        StandInWallet.current().pushMerchantTokenUpdate(cardId, state, headerMessage, footerMessage);
    }

    /** Sends a notification; the app acknowledges a CONFIRM notification with this id. */
    public static void pushNotification(long id, String title, String message, BCNotificationType type) {
        StandInWallet.current().pushNotification(id, title, message, type);
    }

    /** How the user answered the notification with this id; null while unanswered. */
    public static BCAcknowledgeType getAcknowledgement(long notificationId) {
        return StandInWallet.current().getAcknowledgement(notificationId);
    }

    /** Replaces the loyalty notification (colours as "#RRGGBB"); a null message removes it. */
    public static void pushLoyaltyNotification(String message, String backgroundColor, String fontColor, String iconUrl,
                                               String url) {
        StandInWallet.current().pushLoyaltyNotification(message, backgroundColor, fontColor, iconUrl, url);
    }
}
