/*
 * Stand-in for the SDK's token module (at.privatra.sdk.token), not the real module: written for this
 * project from the way its UI calls the module, with only the members the UI uses. The module's work,
 * done by a payment backend in the real thing, is done here by the stand-in backend StandInWallet.
 */
package at.privatra.sdk.token;

import java.util.List;

/**
 * The app's side of the wallet. Every instance works on the same stand-in wallet
 * (StandInWallet.current()), so a manager kept across StandInTill.reset() serves the new data; the
 * class may be subclassed (the UI's token handler is used as a BCTokenManager). Answers arrive through
 * the callbacks on the main thread.
 *
 * <p>Requests fail with onError when the wallet is not registered, with a BCTokenNoNetworkException
 * when the data says the backend is not reachable ("reachable": false), and, for barcodes, QR codes
 * and payments, when the wallet is locked.
 *
 * <p>postQRCode(code, barcode, callback) classifies the scanned code by these rules, in this order:
 * <ol>
 * <li>a barcode is given but no card shows it: onError;</li>
 * <li>an empty code: ERROR;</li>
 * <li>one of the data's "promoCodes" (ignoring case): SUCCESS;</li>
 * <li>the "code" of one of the data's "paymentRequests": SILENT, and the card showing the barcode is
 * asked for that payment (onRequestPaymentConfirmation, type ECM) as if a till had asked; without a
 * barcode, or with no amount: ERROR;</li>
 * <li>"miniapp:NAME" or "miniapp:NAME?QUERY" with NAME a key of the data's "miniApps": WEBVIEW_INTERNAL
 * with that mini-app's URL (the query appended); an unknown NAME: ERROR;</li>
 * <li>an https URL on the host of the data's "baseUrl" (or a subdomain): WEBVIEW with that URL;</li>
 * <li>anything else: ERROR.</li>
 * </ol>
 */
public class BCTokenManager {

    protected BCTokenManager() {
    }

    /** The one manager of the app. */
    public static class Instance {
        private static BCTokenManager manager;

        public static synchronized BCTokenManager get() {
            if (manager == null) {
                manager = new BCTokenManager();
            }
            return manager;
        }
    }

    /** The backend the wallet is registered with. */
    public enum Environment {
        PRODUCTION,
        STAGING,
        SANDBOX
    }

    public interface BCTokenResultCallback<T> {
        void onResult(T result);

        void onError(BCTokenException error);
    }

    /** Payment events for the wallet's cards; cards are named by their id. */
    public interface BCTokenPaymentCallback {
        /**
         * A till asks the card for a payment: amount in cents; the tipping choices (null: no tipping)
         * are passed on as the till sent them; allowanceCheckRequired: the amount is above the card's
         * limit.
         */
        void onRequestPaymentConfirmation(String cardId, long paymentId, boolean allowanceCheckRequired, int amount,
                                          String currencySymbol, String currencyCode, String merchant,
                                          boolean tippingAllowed, int[] tippingChoices, BCTransactionType transactionType);

        /** Amount charged in cents (tip included); the message names the merchant. */
        void onPaymentDidSucceed(String cardId, int amount, String currencyCode, String currencySymbol, String message);

        /** Amount in cents (tip included); the message says why it failed. */
        void onPaymentDidFail(String cardId, int amount, String currencyCode, String currencySymbol, String message);

        void onMerchantTokenUpdate(BCMerchantTokenMessage message);

        /** id: the notification's id as text (acknowledgeNotification takes it as a number); date: when it was sent (ms). */
        void onReceiveNotification(String id, long date, String title, String message, BCNotificationType type);
    }

    public interface BCTokenLoyalityCallback {
        /** The loyalty notification changed: read getValidatedLoyaltyNotification(). */
        void onReceiveLoyaltyNotification();
    }

    public interface BCTokenApproveResultCallback {
        /** The payment token the backend issued, and the partner's (machine's or shop's) token. */
        void onResult(String paymentToken, String partnerToken);

        void onError(BCTokenException error);
    }

    private static StandInWallet wallet() {
        return StandInWallet.current();
    }

    /** @throws BCTokenException the data names an environment that does not exist */
    public Environment getEnvironment() throws BCTokenException {
        return wallet().getEnvironment();
    }

    public BCSdkState getState() {
        return wallet().getState();
    }

    public boolean isUnlocked() {
        return wallet().isUnlocked();
    }

    /** Null when the backend sets no UI switches. */
    public BCUiSdkConfig getUiSdkConfig() {
        return wallet().getUiSdkConfig();
    }

    public boolean isShowDefaultCard() {
        return wallet().isShowDefaultCard();
    }

    public boolean isShowCardSettings() {
        return wallet().isShowCardSettings();
    }

    /**
     * Loads the cards and answers them through the callback.
     *
     * @return the cards of the last load, null before the first load has answered
     */
    public List<BCCard> getCards(BCTokenResultCallback<List<BCCard>> callback) {
        return wallet().getCards(callback);
    }

    /** Answers true when the card was removed, false when there is no card with this reference. */
    public void removeCard(String reference, BCTokenResultCallback<Boolean> callback) {
        wallet().removeCard(reference, callback);
    }

    /** The page that adds a card (with a query string). */
    public void requestNewCardUrl(BCTokenResultCallback<String> callback) {
        wallet().requestNewCardUrl(callback);
    }

    /** The page of the bottom sheet under the cards (with a query string). */
    public void requestBottomSheetWebViewUrl(BCTokenResultCallback<String> callback) {
        wallet().requestBottomSheetWebViewUrl(callback);
    }

    public void setCardIndex(int index) {
        wallet().setCardIndex(index);
    }

    public int getLastCardIndex() {
        return wallet().getLastCardIndex();
    }

    /** The loyalty notification if it has a message and has not expired, else null. */
    public BCLoyaltyNotification getValidatedLoyaltyNotification() {
        return wallet().getValidatedLoyaltyNotification();
    }

    public void acknowledgeNotification(long notificationId, BCAcknowledgeType type) {
        wallet().acknowledgeNotification(notificationId, type);
    }

    /**
     * Issues a fresh code for the card (with the reference given), answered through the callback.
     *
     * @return the card's offline code, usable at once (null when it has none)
     */
    public String requestBarcodeForCard(String reference, BCTokenResultCallback<BCBarcode> callback) {
        return wallet().requestBarcodeForCard(reference, callback);
    }

    /** Classifies a scanned code (rules in the class comment); barcode: the code the current card shows, or null. */
    public void postQRCode(String code, String barcode, BCTokenResultCallback<BCTokenQRCodeResponse> callback) {
        wallet().postQRCode(code, barcode, callback);
    }

    /** The wallet's menu section, and the card's when a card id is given. */
    public void requestCardMenuItemsForCard(String cardId, BCTokenResultCallback<BCCardMenu> callback) {
        wallet().requestCardMenuItemsForCard(cardId, callback);
    }

    public void setBCTokenPaymentCallback(BCTokenPaymentCallback callback) {
        wallet().addPaymentCallback(callback);
    }

    public void unregisterPaymentCallback(BCTokenPaymentCallback callback) {
        wallet().removePaymentCallback(callback);
    }

    public void setBCTokenLoyaltyCallback(BCTokenLoyalityCallback callback) {
        wallet().addLoyaltyCallback(callback);
    }

    public void unregisterLoyaltyCallback(BCTokenLoyalityCallback callback) {
        wallet().removeLoyaltyCallback(callback);
    }

    /**
     * Approves a payment a till asked for, with a tip in cents; the result comes through
     * onPaymentDidSucceed or onPaymentDidFail (over the card's limit, card not active, wallet locked).
     *
     * @throws BCTokenException unknown payment, a barcode not of the payment's card, or already answered
     */
    public void approvePayment(long paymentId, String barcode, int tip) throws BCTokenException {
        wallet().approvePayment(paymentId, barcode, tip);
    }

    /**
     * Refuses a payment a till asked for; the app that refused it hears no result (the till reads the
     * refusal through StandInTill.getPayment).
     *
     * @throws BCTokenException unknown payment, a barcode not of the payment's card, or already answered
     */
    public void cancelPayment(long paymentId, String barcode) throws BCTokenException {
        wallet().cancelPayment(paymentId, barcode);
    }

    /**
     * Approves a vending-machine (BlueBuy) or M-Commerce payment the partner names by its token;
     * answers onError for an unknown barcode or an empty token.
     *
     * @throws BCTokenException the wallet is locked or not registered
     */
    public void approvePayment(String barcode, String partnerToken, BCTokenApproveResultCallback callback) throws BCTokenException {
        wallet().approvePayment(barcode, partnerToken, callback);
    }
}
