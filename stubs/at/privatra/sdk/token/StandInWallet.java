/*
 * Stand-in for the SDK's token module (at.privatra.sdk.token), not the real module: this class is not
 * part of the module at all. It is the stand-in payment backend behind BCTokenManager: the wallet
 * read from the stand-in data (at.privatra.sdk.standin.StandInData), and the till's side of payments,
 * which tests and the example host reach through at.privatra.sdk.standin.StandInTill.
 */
package at.privatra.sdk.token;

import android.os.Handler;
import android.os.Looper;

import at.privatra.sdk.standin.StandInData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stand-in backend: one wallet built from the stand-in data, and everything the backend does with
 * it. BCTokenManager (the app's side) and StandInTill (the till's side) both work on current(). Every
 * answer to the app arrives on the main thread (posted to the main looper: under Robolectric, idle it).
 */
public final class StandInWallet {
    private static final String DEFAULT_BASE_URL = "https://wallet.example.test/";
    private static final int DEFAULT_CODE_LENGTH = 20;
    private static final int SHORT_CODE_LENGTH = 6;
    private static final String TOGGLE = "toggle:";

    private static StandInWallet current;

    private final JSONObject data;
    private final String baseUrl;
    private final JSONObject wallet;
    private final BCUiSdkConfig uiSdkConfig;
    private final boolean registered;
    private final boolean reachable;
    private final boolean showDefaultCard;
    private final boolean showCardSettings;
    private boolean unlocked;
    private int cardIndex;
    private BCLoyaltyNotification loyaltyNotification;

    private final List<BCCard> cards = new ArrayList<>();
    /** What getCards hands out at once: the cards the device keeps from its last load (the data file's). */
    private List<BCCard> loadedCards;
    /** Card reference to the long and short code it shows now (the last ones issued for it). */
    private final Map<String, String> longCodes = new HashMap<>();
    private final Map<String, String> shortCodes = new HashMap<>();
    private final Map<String, Boolean> settings = new HashMap<>();
    private final Map<Long, Payment> payments = new HashMap<>();
    private final Map<Long, BCAcknowledgeType> acknowledgements = new HashMap<>();
    private long nextPaymentId = 1001;
    private final SecureRandom random = new SecureRandom();

    private final List<BCTokenManager.BCTokenPaymentCallback> paymentCallbacks = new CopyOnWriteArrayList<>();
    private final List<BCTokenManager.BCTokenLoyalityCallback> loyaltyCallbacks = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private StandInWallet(JSONObject data) {
        this.data = data;
        String base = optText(data, "baseUrl");
        if (base == null || base.trim().isEmpty()) {
            base = DEFAULT_BASE_URL;
        }
        baseUrl = base.endsWith("/") ? base : base + "/";
        JSONObject walletJson = data.optJSONObject("wallet");
        wallet = walletJson != null ? walletJson : new JSONObject();
        JSONObject config = data.optJSONObject("uiSdkConfig");
        uiSdkConfig = config != null ? new BCUiSdkConfig(config) : null;
        registered = data.optBoolean("registered", true);
        reachable = data.optBoolean("reachable", true);
        unlocked = data.optBoolean("unlocked", true);
        showDefaultCard = data.optBoolean("showDefaultCard", true);
        showCardSettings = data.optBoolean("showCardSettings", true);
        cardIndex = data.optInt("cardIndex", 0);
        JSONArray cardsJson = data.optJSONArray("cards");
        for (int i = 0; cardsJson != null && i < cardsJson.length(); i++) {
            JSONObject card = cardsJson.optJSONObject(i);
            if (card != null) {
                cards.add(new BCCard(card, baseUrl));
            }
        }
        loadedCards = new ArrayList<>(cards);
        JSONObject loyalty = data.optJSONObject("loyaltyNotification");
        if (loyalty != null) {
            loyaltyNotification = new BCLoyaltyNotification(optText(loyalty, "message"), optText(loyalty, "backgroundColor"),
                    optText(loyalty, "fontColor"), optText(loyalty, "iconUrl"), optText(loyalty, "iconData"),
                    optText(loyalty, "url"), validUntil(optText(loyalty, "validUntil")));
        }
    }

    /** The wallet, built from StandInData.get() when first asked for. */
    public static synchronized StandInWallet current() {
        if (current == null) {
            current = new StandInWallet(StandInData.get());
        }
        return current;
    }

    /**
     * Starts over: drops the wallet with its state, payments and registered callbacks, and has
     * StandInData read its file again (the one the system property names now) when next asked.
     */
    public static synchronized void reset() {
        current = null;
        StandInData.reset();
    }

    // ---------------------------------------------------------------------------------------------
    // The app's side (BCTokenManager)

    synchronized BCTokenManager.Environment getEnvironment() throws BCTokenException {
        String name = data.optString("environment", "PRODUCTION").trim();
        try {
            return BCTokenManager.Environment.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new BCTokenException("Unknown environment: " + name);
        }
    }

    synchronized BCSdkState getState() {
        return registered ? BCSdkState.SDK_REGISTERED : BCSdkState.SDK_UNREGISTERED;
    }

    synchronized boolean isUnlocked() {
        return registered && unlocked;
    }

    BCUiSdkConfig getUiSdkConfig() {
        return uiSdkConfig;
    }

    boolean isShowDefaultCard() {
        return showDefaultCard;
    }

    boolean isShowCardSettings() {
        return showCardSettings;
    }

    synchronized void setCardIndex(int index) {
        cardIndex = index;
    }

    synchronized int getLastCardIndex() {
        return cardIndex;
    }

    synchronized List<BCCard> getCards(final BCTokenManager.BCTokenResultCallback<List<BCCard>> callback) {
        List<BCCard> cached = loadedCards != null ? new ArrayList<>(loadedCards) : null;
        BCTokenException failure = requestFailure(false);
        if (failure != null) {
            fail(callback, failure);
            return cached;
        }
        final List<BCCard> loaded = new ArrayList<>(cards);
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (StandInWallet.this) {
                    loadedCards = loaded;
                }
                if (callback != null) {
                    callback.onResult(new ArrayList<>(loaded));
                }
            }
        });
        return cached;
    }

    synchronized void removeCard(String reference, BCTokenManager.BCTokenResultCallback<Boolean> callback) {
        BCTokenException failure = requestFailure(false);
        if (failure != null) {
            fail(callback, failure);
            return;
        }
        answer(callback, removeCardNow(reference));
    }

    synchronized void requestNewCardUrl(BCTokenManager.BCTokenResultCallback<String> callback) {
        BCTokenException failure = requestFailure(false);
        if (failure != null) {
            fail(callback, failure);
            return;
        }
        answer(callback, baseUrl + "cards/new?wallet=" + encode(walletId()));
    }

    synchronized void requestBottomSheetWebViewUrl(BCTokenManager.BCTokenResultCallback<String> callback) {
        BCTokenException failure = requestFailure(false);
        if (failure != null) {
            fail(callback, failure);
            return;
        }
        answer(callback, baseUrl + "sheet?wallet=" + encode(walletId()));
    }

    synchronized BCLoyaltyNotification getValidatedLoyaltyNotification() {
        return loyaltyNotification != null && loyaltyNotification.isValid(System.currentTimeMillis()) ? loyaltyNotification : null;
    }

    synchronized void acknowledgeNotification(long notificationId, BCAcknowledgeType type) {
        acknowledgements.put(notificationId, type);
    }

    void addPaymentCallback(BCTokenManager.BCTokenPaymentCallback callback) {
        if (callback != null && !paymentCallbacks.contains(callback)) {
            paymentCallbacks.add(callback);
        }
    }

    void removePaymentCallback(BCTokenManager.BCTokenPaymentCallback callback) {
        paymentCallbacks.remove(callback);
    }

    void addLoyaltyCallback(BCTokenManager.BCTokenLoyalityCallback callback) {
        if (callback != null && !loyaltyCallbacks.contains(callback)) {
            loyaltyCallbacks.add(callback);
        }
    }

    void removeLoyaltyCallback(BCTokenManager.BCTokenLoyalityCallback callback) {
        loyaltyCallbacks.remove(callback);
    }

    /**
     * Answers the card's offline code at once (null when it has none) and issues a fresh code for it
     * through the callback. With the backend unreachable only the offline code is there.
     */
    synchronized String requestBarcodeForCard(String reference, BCTokenManager.BCTokenResultCallback<BCBarcode> callback) {
        BCCard card = cardByReference(reference);
        if (card == null) {
            fail(callback, new BCTokenException("Unknown card: " + reference));
            return null;
        }
        if (card.getState() != BCCardState.ACTIVE && card.getState() != BCCardState.PREVIEW) {
            fail(callback, new BCTokenException("The card has no barcode in state " + card.getState()));
            return null;
        }
        BCTokenException failure = requestFailure(true);
        if (failure != null) {
            fail(callback, failure);
            return failure instanceof BCTokenNoNetworkException ? card.offlineBarcode : null;
        }
        String longCode = newLongCode(card.offlineBarcode);
        String shortCode = longCode.substring(longCode.length() - SHORT_CODE_LENGTH);
        longCodes.put(card.getReference(), longCode);
        shortCodes.put(card.getReference(), shortCode);
        answer(callback, new BCBarcode(card.getReference(), longCode, shortCode,
                baseUrl + "cards/" + encode(card.getReference()) + "/portal", card.unreadMessages > 0));
        return card.offlineBarcode;
    }

    synchronized void markMessagesRead(String reference) {
        BCCard card = cardByReference(reference);
        if (card != null) {
            card.unreadMessages = 0;
        }
    }

    synchronized void postQRCode(String code, String barcode, BCTokenManager.BCTokenResultCallback<BCTokenQRCodeResponse> callback) {
        BCTokenException failure = requestFailure(true);
        if (failure != null) {
            fail(callback, failure);
            return;
        }
        BCCard card = null;
        if (barcode != null) {
            card = cardShowing(barcode);
            if (card == null) {
                fail(callback, new BCTokenException("No card shows the barcode " + barcode));
                return;
            }
        }
        String text = code != null ? code.trim() : "";
        if (text.isEmpty()) {
            answer(callback, new BCTokenQRCodeResponse(BCTokenQRCodeResponse.Action.ERROR, null));
            return;
        }
        JSONArray promoCodes = data.optJSONArray("promoCodes");
        for (int i = 0; promoCodes != null && i < promoCodes.length(); i++) {
            if (text.equalsIgnoreCase(promoCodes.optString(i, "").trim())) {
                answer(callback, new BCTokenQRCodeResponse(BCTokenQRCodeResponse.Action.SUCCESS, null));
                return;
            }
        }
        JSONObject request = paymentRequest(text);
        if (request != null) {
            if (card == null || request.optInt("amount", 0) <= 0) {
                answer(callback, new BCTokenQRCodeResponse(BCTokenQRCodeResponse.Action.ERROR, null));
                return;
            }
            answer(callback, new BCTokenQRCodeResponse(BCTokenQRCodeResponse.Action.SILENT, null));
            requestPayment(barcode, request.optInt("amount", 0), request.optString("currency", "EUR"),
                    optText(request, "currencySymbol"), optText(request, "merchant"), null, BCTransactionType.ECM);
            return;
        }
        if (text.regionMatches(true, 0, "miniapp:", 0, 8)) {
            String name = text.substring(8);
            String query = null;
            int q = name.indexOf('?');
            if (q >= 0) {
                query = name.substring(q + 1);
                name = name.substring(0, q);
            }
            JSONObject miniApps = data.optJSONObject("miniApps");
            String url = miniApps != null ? optText(miniApps, name) : null;
            if (url == null) {
                answer(callback, new BCTokenQRCodeResponse(BCTokenQRCodeResponse.Action.ERROR, null));
            } else {
                if (query != null && !query.isEmpty()) {
                    url += (url.contains("?") ? "&" : "?") + query;
                }
                answer(callback, new BCTokenQRCodeResponse(BCTokenQRCodeResponse.Action.WEBVIEW_INTERNAL, url));
            }
            return;
        }
        if (onBaseHost(text)) {
            answer(callback, new BCTokenQRCodeResponse(BCTokenQRCodeResponse.Action.WEBVIEW, text));
            return;
        }
        answer(callback, new BCTokenQRCodeResponse(BCTokenQRCodeResponse.Action.ERROR, null));
    }

    synchronized void requestCardMenuItemsForCard(String cardId, BCTokenManager.BCTokenResultCallback<BCCardMenu> callback) {
        BCTokenException failure = requestFailure(false);
        if (failure != null) {
            fail(callback, failure);
            return;
        }
        BCCardMenuSection walletSection = new BCCardMenuSection(optText(wallet, "displayName"), walletId(),
                optText(wallet, "iconUrl"), items(wallet.optJSONArray("menu"), null));
        BCCardMenuSection cardSection = null;
        if (cardId != null) {
            BCCard card = cardById(cardId);
            if (card == null) {
                fail(callback, new BCTokenException("Unknown card: " + cardId));
                return;
            }
            cardSection = new BCCardMenuSection(card.getDisplayName(), card.getReference(), card.getLogoHeaderUrl(),
                    items(card.menuItems, card.getReference()));
        }
        answer(callback, new BCCardMenu(walletSection, cardSection));
    }

    /** Runs the action of a card-menu row (see BCCardMenuSectionItem). */
    synchronized void runMenuAction(String action, String cardReference) {
        if (action.startsWith(TOGGLE)) {
            String key = action.substring(TOGGLE.length());
            settings.put(key, !Boolean.TRUE.equals(settings.get(key)));
        } else if (action.equals("removeCard")) {
            removeCardNow(cardReference);
        } else if (action.equals("markMessagesRead")) {
            markMessagesRead(cardReference);
        } else if (action.equals("lockWallet")) {
            unlocked = false;
        }
    }

    synchronized void approvePayment(long paymentId, String barcode, int tip) throws BCTokenException {
        final Payment payment = openPayment(paymentId, barcode);
        BCCard card = cardByReference(payment.cardReference);
        String failure = null;
        if (!isUnlocked()) {
            failure = "The wallet is locked";
        } else if (card == null) {
            failure = "The card was removed";
        } else if (!card.isActive()) {
            failure = "The card is not active";
        } else if (tip < 0) {
            failure = "The tip is negative";
        } else if (tip > 0 && payment.tippingChoices == null) {
            failure = "No tip was offered";
        } else if (card.paymentLimit >= 0 && (long) payment.amount + tip > card.paymentLimit) {
            failure = "The amount exceeds the card's limit";
        }
        payment.tip = tip;
        if (failure == null) {
            finish(payment, Payment.Status.SUCCEEDED, payment.merchant);
        } else {
            finish(payment, Payment.Status.FAILED, failure);
        }
    }

    synchronized void cancelPayment(long paymentId, String barcode) throws BCTokenException {
        finish(openPayment(paymentId, barcode), Payment.Status.CANCELLED, "Cancelled by the customer");
    }

    /**
     * BlueBuy and M-Commerce: the card showing the barcode approves a payment the partner (vending
     * machine or shop app) identifies by its token. The answer is a payment token computed from card,
     * barcode and partner token, with the partner token handed back.
     */
    synchronized void approvePayment(String barcode, final String partnerToken,
                                     final BCTokenManager.BCTokenApproveResultCallback callback) throws BCTokenException {
        if (!isUnlocked()) {
            throw new BCTokenException(registered ? "The wallet is locked" : "The wallet is not registered");
        }
        final BCCard card = barcode != null ? cardShowing(barcode) : null;
        final BCTokenException failure;
        if (!reachable) {
            failure = new BCTokenNoNetworkException("The backend cannot be reached");
        } else if (card == null) {
            failure = new BCTokenException("No card shows the barcode " + barcode);
        } else if (!card.isActive()) {
            failure = new BCTokenException("The card is not active");
        } else if (partnerToken == null || partnerToken.trim().isEmpty()) {
            failure = new BCTokenException("No partner token");
        } else {
            failure = null;
        }
        final String token = failure == null ? paymentToken(card.getReference(), barcode, partnerToken) : null;
        post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (failure != null) {
                    callback.onError(failure);
                } else {
                    callback.onResult(token, partnerToken);
                }
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // The till's side (StandInTill)

    /** The code the card with this id shows now: the last one issued for it, else its offline code. */
    public synchronized String getShownBarcode(String cardId) {
        BCCard card = cardById(cardId);
        if (card == null) {
            return null;
        }
        String code = longCodes.get(card.getReference());
        return code != null ? code : card.offlineBarcode;
    }

    /**
     * The till asks the card that shows this barcode (its current long or short code, or its offline
     * code) for a payment; every registered payment callback gets onRequestPaymentConfirmation.
     *
     * @return the new payment's id
     * @throws IllegalArgumentException no card shows the barcode, or amount or currency is missing
     * @throws IllegalStateException the wallet is not registered
     */
    public synchronized long requestPayment(String barcode, int amount, String currencyCode, String currencySymbol,
                                            String merchant, int[] tippingChoices, BCTransactionType transactionType) {
        if (!registered) {
            throw new IllegalStateException("The wallet is not registered");
        }
        final BCCard card = barcode != null ? cardShowing(barcode) : null;
        if (card == null) {
            throw new IllegalArgumentException("No card shows the barcode " + barcode);
        }
        if (amount <= 0 || currencyCode == null) {
            throw new IllegalArgumentException("A payment needs an amount and a currency code");
        }
        final Payment payment = new Payment(nextPaymentId++, card.getId(), card.getReference(), barcode, amount,
                currencyCode, currencySymbol, merchant,
                tippingChoices != null && tippingChoices.length > 0 ? tippingChoices.clone() : null, transactionType);
        payments.put(payment.id, payment);
        final boolean allowanceCheckRequired = card.paymentLimit >= 0 && amount > card.paymentLimit;
        post(new Runnable() {
            @Override
            public void run() {
                for (BCTokenManager.BCTokenPaymentCallback callback : paymentCallbacks) {
                    callback.onRequestPaymentConfirmation(payment.cardId, payment.id, allowanceCheckRequired, payment.amount,
                            payment.currencySymbol, payment.currencyCode, payment.merchant, payment.tippingChoices != null,
                            payment.tippingChoices != null ? payment.tippingChoices.clone() : null, payment.transactionType);
                }
            }
        });
        return payment.id;
    }

    public synchronized Payment getPayment(long paymentId) {
        return payments.get(paymentId);
    }

    /** Tells every registered payment callback that the merchant token of this card changed. */
    public void pushMerchantTokenUpdate(String cardId, BCMerchantTokenState state, String headerMessage, String footerMessage) {
        final BCMerchantTokenMessage message = new BCMerchantTokenMessage(cardId, state, headerMessage, footerMessage);
        post(new Runnable() {
            @Override
            public void run() {
                for (BCTokenManager.BCTokenPaymentCallback callback : paymentCallbacks) {
                    callback.onMerchantTokenUpdate(message);
                }
            }
        });
    }

    /**
     * Sends a notification to every registered payment callback, as
     * onReceiveNotification(String.valueOf(id), date, title, message, type): the text is the id the app
     * acknowledges the notification with, the long the time it was sent.
     */
    public void pushNotification(final long id, final String title, final String message, final BCNotificationType type) {
        post(new Runnable() {
            @Override
            public void run() {
                for (BCTokenManager.BCTokenPaymentCallback callback : paymentCallbacks) {
                    callback.onReceiveNotification(String.valueOf(id), System.currentTimeMillis(), title, message, type);
                }
            }
        });
    }

    /** The user's answer to a notification, null while there is none. */
    public synchronized BCAcknowledgeType getAcknowledgement(long notificationId) {
        return acknowledgements.get(notificationId);
    }

    /** Replaces the loyalty notification (a null message clears it) and tells the loyalty callbacks. */
    public void pushLoyaltyNotification(String message, String backgroundColor, String fontColor, String iconUrl, String url) {
        synchronized (this) {
            loyaltyNotification = message != null
                    ? new BCLoyaltyNotification(message, backgroundColor, fontColor, iconUrl, null, url, null) : null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (BCTokenManager.BCTokenLoyalityCallback callback : loyaltyCallbacks) {
                    callback.onReceiveLoyaltyNotification();
                }
            }
        });
    }

    /** A payment the till asked for, as the backend sees it. */
    public static final class Payment {
        public enum Status {
            REQUESTED,
            SUCCEEDED,
            FAILED,
            CANCELLED
        }

        private final long id;
        private final String cardId;
        private final String cardReference;
        private final String barcode;
        private final int amount;
        private final String currencyCode;
        private final String currencySymbol;
        private final String merchant;
        private final int[] tippingChoices;
        private final BCTransactionType transactionType;
        private Status status = Status.REQUESTED;
        private int tip;
        private String message;

        Payment(long id, String cardId, String cardReference, String barcode, int amount, String currencyCode,
                String currencySymbol, String merchant, int[] tippingChoices, BCTransactionType transactionType) {
            this.id = id;
            this.cardId = cardId;
            this.cardReference = cardReference;
            this.barcode = barcode;
            this.amount = amount;
            this.currencyCode = currencyCode;
            this.currencySymbol = currencySymbol;
            this.merchant = merchant;
            this.tippingChoices = tippingChoices;
            this.transactionType = transactionType;
        }

        public long getId() {
            return id;
        }

        public String getCardId() {
            return cardId;
        }

        /** In cents, without the tip. */
        public int getAmount() {
            return amount;
        }

        /** In cents, as approved (0 until then). */
        public synchronized int getTip() {
            return tip;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public String getMerchant() {
            return merchant;
        }

        public synchronized Status getStatus() {
            return status;
        }

        /** Why it failed, or the merchant once it succeeded; null while open. */
        public synchronized String getMessage() {
            return message;
        }
    }

    // ---------------------------------------------------------------------------------------------

    private Payment openPayment(long paymentId, String barcode) throws BCTokenException {
        Payment payment = payments.get(paymentId);
        if (payment == null) {
            throw new BCTokenException("Unknown payment " + paymentId);
        }
        String reference = payment.cardReference;
        BCCard card = cardByReference(reference);
        boolean barcodeMatches = barcode != null && (barcode.equals(payment.barcode) || barcode.equals(longCodes.get(reference))
                || barcode.equals(shortCodes.get(reference)) || (card != null && barcode.equals(card.offlineBarcode)));
        if (!barcodeMatches) {
            throw new BCTokenException("The barcode " + barcode + " does not belong to payment " + paymentId);
        }
        synchronized (payment) {
            if (payment.status != Payment.Status.REQUESTED) {
                throw new BCTokenException("Payment " + paymentId + " is already " + payment.status);
            }
        }
        return payment;
    }

    private void finish(final Payment payment, final Payment.Status status, final String message) {
        synchronized (payment) {
            payment.status = status;
            payment.message = message;
        }
        if (status == Payment.Status.CANCELLED) {
            // The app refused it itself and shows that; it hears no result.
            return;
        }
        final int charged = payment.amount + payment.tip;
        post(new Runnable() {
            @Override
            public void run() {
                for (BCTokenManager.BCTokenPaymentCallback callback : paymentCallbacks) {
                    if (status == Payment.Status.SUCCEEDED) {
                        callback.onPaymentDidSucceed(payment.cardId, charged, payment.currencyCode, payment.currencySymbol, message);
                    } else {
                        callback.onPaymentDidFail(payment.cardId, charged, payment.currencyCode, payment.currencySymbol, message);
                    }
                }
            }
        });
    }

    /** Why a request cannot be served now, or null. */
    private BCTokenException requestFailure(boolean needsUnlocked) {
        if (!registered) {
            return new BCTokenException("The wallet is not registered");
        }
        if (needsUnlocked && !unlocked) {
            return new BCTokenException("The wallet is locked");
        }
        if (!reachable) {
            return new BCTokenNoNetworkException("The backend cannot be reached");
        }
        return null;
    }

    private boolean removeCardNow(String reference) {
        BCCard card = cardByReference(reference);
        if (card == null) {
            return false;
        }
        cards.remove(card);
        if (loadedCards != null) {
            loadedCards.remove(card);
        }
        longCodes.remove(reference);
        shortCodes.remove(reference);
        return true;
    }

    private BCCard cardById(String id) {
        for (BCCard card : cards) {
            if (card.getId().equals(id)) {
                return card;
            }
        }
        return null;
    }

    private BCCard cardByReference(String reference) {
        for (BCCard card : cards) {
            if (card.getReference().equals(reference)) {
                return card;
            }
        }
        return null;
    }

    private BCCard cardShowing(String barcode) {
        for (BCCard card : cards) {
            String reference = card.getReference();
            if (barcode.equals(longCodes.get(reference)) || barcode.equals(shortCodes.get(reference))
                    || barcode.equals(card.offlineBarcode)) {
                return card;
            }
        }
        return null;
    }

    private JSONObject paymentRequest(String code) {
        JSONArray requests = data.optJSONArray("paymentRequests");
        for (int i = 0; requests != null && i < requests.length(); i++) {
            JSONObject request = requests.optJSONObject(i);
            if (request != null && code.equals(request.optString("code", null))) {
                return request;
            }
        }
        return null;
    }

    private boolean onBaseHost(String text) {
        try {
            URI uri = new URI(text);
            String host = uri.getHost();
            String baseHost = new URI(baseUrl).getHost();
            return "https".equalsIgnoreCase(uri.getScheme()) && host != null && baseHost != null
                    && (host.equalsIgnoreCase(baseHost) || host.toLowerCase(Locale.ROOT).endsWith("." + baseHost.toLowerCase(Locale.ROOT)));
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /** A fresh code: the offline code's length and first two digits, the rest random, unlike any code shown now. */
    private String newLongCode(String offlineCode) {
        int length = offlineCode != null && offlineCode.length() > SHORT_CODE_LENGTH + 2 ? offlineCode.length() : DEFAULT_CODE_LENGTH;
        String prefix = offlineCode != null && offlineCode.length() >= 2 && Character.isDigit(offlineCode.charAt(0))
                && Character.isDigit(offlineCode.charAt(1)) ? offlineCode.substring(0, 2) : "98";
        while (true) {
            StringBuilder code = new StringBuilder(prefix);
            while (code.length() < length) {
                code.append((char) ('0' + random.nextInt(10)));
            }
            String candidate = code.toString();
            String shortCode = candidate.substring(length - SHORT_CODE_LENGTH);
            if (!longCodes.containsValue(candidate) && !shortCodes.containsValue(shortCode) && cardShowing(candidate) == null) {
                return candidate;
            }
        }
    }

    private List<BCCardMenuSectionItem> items(JSONArray json, String cardReference) {
        List<BCCardMenuSectionItem> items = new ArrayList<>();
        for (int i = 0; json != null && i < json.length(); i++) {
            JSONObject item = json.optJSONObject(i);
            if (item == null) {
                continue;
            }
            BCCardMenuItemType type = optEnum(item, "type", BCCardMenuItemType.class, BCCardMenuItemType.INFO);
            String url = optText(item, "url");
            if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
                url = baseUrl + (url.startsWith("/") ? url.substring(1) : url);
            }
            String action = null;
            boolean toggleEnabled = false;
            if (type == BCCardMenuItemType.TOGGLE) {
                String key = (cardReference != null ? cardReference : "wallet") + "/" + item.optString("setting", "item" + i);
                if (!settings.containsKey(key)) {
                    settings.put(key, item.optBoolean("enabled", false));
                }
                toggleEnabled = settings.get(key);
                action = TOGGLE + key;
            } else if (type == BCCardMenuItemType.CUSTOM_ACTION || type == BCCardMenuItemType.CUSTOM_ACTION_WARNING) {
                String name = optText(item, "action");
                boolean cardAction = "removeCard".equals(name) || "markMessagesRead".equals(name);
                if ("lockWallet".equals(name) || (cardAction && cardReference != null)) {
                    action = name;
                }
            }
            items.add(new BCCardMenuSectionItem(type, optText(item, "title"), optText(item, "message"), optText(item, "iconUrl"),
                    url, toggleEnabled, action, cardReference));
        }
        return items;
    }

    private String walletId() {
        return wallet.optString("uniqueId", "");
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private <T> void answer(final BCTokenManager.BCTokenResultCallback<T> callback, final T result) {
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
        }
    }

    private void fail(final BCTokenManager.BCTokenResultCallback<?> callback, final BCTokenException error) {
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(error);
                }
            });
        }
    }

    private static String paymentToken(String reference, String barcode, String partnerToken) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((reference + "|" + barcode + "|" + partnerToken).getBytes(StandardCharsets.UTF_8));
            StringBuilder token = new StringBuilder("pt-");
            for (int i = 0; i < 12; i++) {
                token.append(String.format(Locale.ROOT, "%02x", hash[i]));
            }
            return token.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "yyyy-MM-dd" (valid through that day, UTC) or epoch milliseconds; null when absent or unreadable. */
    private static Long validUntil(String text) {
        if (text == null) {
            return null;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException notMillis) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(text.trim()).getTime() + 24L * 60 * 60 * 1000;
            } catch (ParseException e) {
                return null;
            }
        }
    }

    /** The value as text (objects and arrays as JSON); null when absent or JSON null. */
    static String optText(JSONObject json, String key) {
        Object value = json.opt(key);
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    static <E extends Enum<E>> E optEnum(JSONObject json, String key, Class<E> type, E fallback) {
        String value = optText(json, key);
        if (value != null) {
            try {
                return Enum.valueOf(type, value.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                // an unknown name counts as missing
            }
        }
        return fallback;
    }
}
