/*
 * Shows one card of the card pager and runs its payment flows on top of it. Depending on the
 * card's state, onViewCreated builds the barcode box, a fixed onboarding or suspended overlay, or
 * an add-card page. The scanner and BlueBuy child fragments open by growing the card and close by
 * shrinking it again. Token-manager and box callbacks post their view work to uiHandler, where
 * fragmentState and paymentState choose the flow that reacts: plain or tipping payment, vending
 * machine, or M-Commerce. A request sets paymentDone and leaves the payment UNCONFIRMED until
 * paymentAuthorized approves it or paymentCanceled cancels it. When the box shows its barcode
 * again, paymentDone is cleared and the header buttons come back.
 */
package at.privatra.sdk.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import at.privatra.sdk.bluetooth.BCVendingMachine;
import at.privatra.sdk.core.BCDisplayUtil;
import at.privatra.sdk.core.network.BCNetworkUtil;
import at.privatra.sdk.token.BCCard;
import at.privatra.sdk.token.BCCardState;
import at.privatra.sdk.token.BCMerchantTokenMessage;
import at.privatra.sdk.token.BCMerchantTokenState;
import at.privatra.sdk.token.BCNotificationType;
import at.privatra.sdk.token.BCOverlay;
import at.privatra.sdk.token.BCOverlayAction;
import at.privatra.sdk.token.BCOverlayButton;
import at.privatra.sdk.token.BCOverlayDisplayStrategy;
import at.privatra.sdk.token.BCOverlayTarget;
import at.privatra.sdk.token.BCOverlayType;
import at.privatra.sdk.token.BCTokenException;
import at.privatra.sdk.token.BCTokenManager;
import at.privatra.sdk.token.BCTokenQRCodeResponse;
import at.privatra.sdk.token.BCTransactionType;
import at.privatra.sdk.token.BCUiSdkConfig;
import at.privatra.sdk.ui.business.BCUIIRepository;
import at.privatra.sdk.ui.business.BCUIITokenRepository;
import at.privatra.sdk.ui.business.entities.BCUIErrorType;
import at.privatra.sdk.ui.features.cards.BCUICardOverlay;
import at.privatra.sdk.ui.libraries.com.nostra13.universalimageloader.core.Lib__ImageLoader;
import at.privatra.sdk.ui.presentation.util.BCUICurrencyFormatter;
import at.privatra.sdk.ui.presentation.widgets.BCUIBadgeDrawable;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import info.hoang8f.android.segmented.SegmentedGroup;

/**
 * One object receives every event of the card: token-manager payment callbacks, the box's payment
 * callbacks, the BlueBuy and scanner child callbacks, header clicks and tipping radio changes. So
 * the state fields below are shared by all of these paths.
 */
public class BCFragmentCard extends BCFragmentBase implements BCTokenManager.BCTokenPaymentCallback,
                                                              PrivaTraBox.BCUIPaymentCallback,
                                                                  BCFragmentBlueBuy.BCFragmentBlueBuyCallback, View.OnClickListener,
                                                                      BCFragmentScanner.BCFragmentScannerCallback, RadioGroup.OnCheckedChangeListener {

    public interface BCCardFragmentScannerCallback {
        void onConnectVendingMachine(BCCard card, String machineCode);
    }

    /**
     * Called when the user presses the button on the barcode-timeout error that onBarcodeExpired
     * shows.
     */
    public interface BCBarcodeExpiredListener{
        void onRefreshBarcodeClicked();
    }

    /**
     * Receives the base amount plus the chosen tip, in major units, each time a tipping segment is
     * checked.
     */
    public interface BCTippingCallback{
        void valueChanged(float value);
    }

    /**
     * Receives exceptions caught inside posted UI work, so they are reported instead of being
     * thrown on the main thread.
     */
    public interface BCCrashReportListener{
        void onReportCrash(Exception e);
    }

    /**
     * This class calls it for merchant-token updates and confirmation requests. The same listener
     * is also handed to the box in initPrivaTraBox.
     */
    public interface BCPaymentResultListener {
        void didReceiveMerchantTokenUpdate(BCCard card, BCMerchantTokenState state);

        void didRequestUserConfirmation(BCCard card, BCTransactionType transactionType);

        void paymentDidFail(BCCard card, int amount, String currencyCode, String currencySymbol, String message);

        void paymentDidSucceed(BCCard card, int amount, String currencyCode, String currencySymbol, String message);

        void paymentError(String title, String message, BCUIErrorType errorType);

        void requestPaymentConfirmation(int amount, String currencyCode, String currencySymbol, String requestedAmountText,
                                        boolean tippingAllowed, PrivaTraBox.BCUIPaymentCallback callback);
    }

    /**
     * Host actions started from the card: header menu, scanner toggle, overlay buttons, add-card
     * button and scan results. newInstance requires it to be non-null, and most calls here use it
     * without a null check.
     */
    protected interface BCCardMenuClickListener {
        void onCardPortalMenuClick(@Nullable BCCard bcCard);
        void onRemoveCardClicked(@Nullable BCCard bcCard);
        void onRemoveSuspendedCardClicked(@Nullable BCCard bcCard);
        void onPromotionCodeScanned(BCCard bcCard);
        void onCardPortalScannerClicked(BCCard bcCard, boolean goBack);
        void onAddCardClicked();
        void onSuspendedCardClicked();
        void onCardOverlayClicked();
        void onOpenNotificationUrl(String url);
        void onCardContinueOnboarding(BCCard card);
        void onCardPortalMenuClickError(@NonNull BCTokenException exception);
    }

    /**
     * Host-side hooks for changes of fragmentState, a progress spinner while a scanned code is
     * posted, the scanner's flash, internal web views and the end of a payment.
     */
    protected interface BCCardInternalListener{
        void onCardStateChanged(BCFragmentCard.FragmentState state);
        void showProgress(boolean show);
        void onCameraFlashStateChanged(boolean flashOn);
        void onOpenWebViewUrlInternal(String url);
        void onPaymentFinished();
    }

    /**
     * True for an M-Commerce PAYMENT_REQUEST, which goes through the backend like a scanned code.
     * False for BARCODE_REQUEST, which is approved with the token from the intent data. The
     * payment callbacks read it to decide whether the MCOMMERCE state reacts to backend answers.
     */
    boolean mCommerceFlow;
    /**
     * Whether the header buttons are meant to be usable. The hide methods read it after collapsing
     * to grey the scanner again. onOverlayButtonClicked flips it.
     */
    private boolean menuButtonsEnabled = true;

    ImageView cardImageView;
    private ImageButton scannerButton;
    private ImageButton menuButton;
    private ConstraintLayout privaTraBoxContainer;
    private AppCompatButton defaultCardAddButton;
    private ConstraintLayout defaultCardLayout;
    /**
     * Overlay delivered with the card itself, unlike onboardingOverlay and suspendedOverlay, which
     * are built in onViewCreated with fixed texts.
     */
    BCUICardOverlay cardOverlay;
    private BCUICardOverlay onboardingOverlay;
    private BCUICardOverlay suspendedOverlay;
    /**
     * Click target that toggles cardOverlay. It is shown with an attention icon only for WARNING
     * overlays.
     */
    private BCUIBadgeDrawable overlayBadge;
    TextView menuBadge;
    private CardView cardContainer;

    private BCUICardOverlay.BCUICardOverlayCallback overlayCallback;

    private CardView tippingView;
    SegmentedGroup tippingSegmentedGroup;
    /**
     * Requested amount in major units (cents divided by 100). Each tipping percentage is computed
     * from it.
     */
    private float tippingBaseAmount;
    /**
     * Chosen tip in major units. It is reset to 0 for each confirmation request and sent in cents
     * when the payment is approved.
     */
    private float tippingAmount;
    /**
     * Static, so one callback is shared by every card fragment and stays set after a fragment is
     * destroyed.
     */
    private static BCTippingCallback tippingCallback;

    /**
     * Created in onCreate. Every posted runnable and disableButton depend on it, so nothing here
     * may post before onCreate has run.
     */
    private Handler uiHandler;

    private ConstraintLayout headerLayout;

    private RelativeLayout cardHeaderContainer;

    private TextView titleView;

    PrivaTraBox privaTraBox;

    BCMCommerceManager mCommerceManager;

    Context context;

    /**
     * Set when a payment, info, error or update screen is shown, and cleared by the box's state
     * callback when the barcode is back. While it is set, scan results are dropped, showBarcode is
     * not called and the overlay toggle leaves the header lock alone.
     */
    private boolean paymentDone;

    /**
     * Elapsed-realtime of the last accepted click, used by the one-second debounce in onClick.
     */
    private long lastClickTime = 0;

    /**
     * Source of the UI SDK config. A null config counts as showing the header, the border and the
     * camera button.
     */
    private BCUIITokenRepository tokenRepository = BCUIITokenRepository.Companion.getInstance();

    /**
     * Null when this fragment stands for the add-card page. Many methods call card.getBCCard() and
     * assume a non-null card.
     */
    BCCardImpl card;

    BCCardFragmentPagerAdapter.BCNotificationListener notificationListener;

    private BCPaymentResultListener paymentResultListener;
    BCCardMenuClickListener menuClickListener;
    private BCCrashReportListener crashReportListener;
    private BCBarcodeExpiredListener barcodeExpiredListener;
    /**
     * Package-visible like several fields here, so other classes in the package can reach them
     * directly.
     */
    BCCardInternalListener internalListener;

    /**
     * Card height before the first scanner expansion, 0 until then. Both hide methods animate back
     * to it.
     */
    private int collapsedHeight = 0;

    /**
     * Which child the box container currently holds. The header buttons, the overlay toggle and
     * onBarcodeExpired switch on it.
     */
    protected enum FragmentState {
        FRAG_CARD, FRAG_SCANNER, FRAG_BLUEBUY
    }

    /**
     * UNCONFIRMED from a confirmation request until a success or M-Commerce failure sets
     * CONFIRMED. onDestroy cancels an UNCONFIRMED payment at the backend.
     */
    protected enum ConfirmState {
        CONFIRMED, UNCONFIRMED, NOT_STARTED
    }

    /**
     * Chooses which flow the payment callbacks, approval and cancellation serve. onCreate starts
     * it at PAYMENT.
     */
    protected enum PaymentState {
        PAYMENT, PAYMENT_TIPPING, MCOMMERCE, BLUEBUY
    }

    /**
     * Pairs each tipping label view with its percentage for updateTippingAmounts. The radio
     * buttons themselves are matched by id in onCheckedChanged.
     */
    protected enum BCTippingValues {
        TIPPING_0_PERCENT(R.id.cardview_tipping_text0, 0.0f),
        TIPPING_10_PERCENT(R.id.cardview_tipping_text10, 0.1f),
        TIPPING_15_PERCENT(R.id.cardview_tipping_text15, 0.15f),
        TIPPING_20_PERCENT(R.id.cardview_tipping_text20, 0.2f);

        private int id;
        private float percentage;

        BCTippingValues(int id, float percentage) {
            this.id = id;
            this.percentage = percentage;
        }

        public int getId() {
            return id;
        }

        /**
         * Example: amount 12.34 at 15% gives 1.851. Times 10 is 18.51, which rounds to 19, and
         * times 0.1f gives about 1.9 as a float, not exactly 1.9.
         */
        public float getTippingValue(float amount) {
            // rounded to one decimal place
            return Math.round(amount * percentage * 10.0f) * 0.1f;
        }
    }

    /**
     * Starts at FRAG_CARD, the card with its barcode box and no child fragment.
     */
    private FragmentState fragmentState =FragmentState.FRAG_CARD;
    PaymentState paymentState;
    private ConfirmState confirmState;

    /**
     * Set to the requested amount on each confirmation request or M-Commerce barcode request, or
     * by setPaymentCanceledInfo. It is passed to the cancel screen in finishCanceledPayment.
     */
    private int paymentCanceledCode;
    private String paymentCanceledMessage;
    /**
     * Backend id of the payment being confirmed. Approval and cancellation both send it.
     */
    private long paymentId;
    /**
     * Barcode string sent with every approval, cancellation and QR post. It starts as the card's
     * offline barcode, and showBarcode replaces it with the online long code when one exists.
     */
    String offlineBarcode;

    /**
     * Set by the BlueBuy child through setVendingMachine. It is disconnected on pause, failure,
     * cancel and barcode expiry.
     */
    private BCVendingMachine vendingMachine;

    /**
     * Card and listeners are kept only in fields, not in fragment arguments. So a fragment that
     * Android rebuilds with the no-argument constructor has a null card and null listeners, and
     * shows the add-card page.
     */
    @NonNull
    public static BCFragmentCard newInstance(
            BCCardImpl card,
            @NonNull BCCardMenuClickListener menuClickListener,
            BCPaymentResultListener paymentResultListener,
            @NonNull BCCardFragmentPagerAdapter.BCNotificationListener notificationListener,
            BCCrashReportListener crashReportListener,
            BCBarcodeExpiredListener barcodeExpiredListener,
            @NonNull BCCardInternalListener internalListener,
            BCUICardOverlay.BCUICardOverlayCallback overlayCallback) {

        BCFragmentCard fragmentCard = new BCFragmentCard();

        fragmentCard.card = card;
        fragmentCard.menuClickListener = menuClickListener;
        fragmentCard.paymentResultListener = paymentResultListener;
        fragmentCard.notificationListener = notificationListener;
        fragmentCard.crashReportListener = crashReportListener;
        fragmentCard.barcodeExpiredListener = barcodeExpiredListener;
        fragmentCard.internalListener = internalListener;
        fragmentCard.overlayCallback = overlayCallback;
        // Only the offline barcode is copied here. showBarcode may replace it later with the
        // online long code.
        if(card != null){
            fragmentCard.offlineBarcode = card.getOfflineBCBarcode();
        }

        return fragmentCard;
    }

    /**
     * Replaces the single static callback for all card fragments. Passing null stops the tip
     * notifications.
     */
    public static void setTippingCallback(BCTippingCallback tippingCallback) { BCFragmentCard.tippingCallback = tippingCallback; }

    /**
     * Locks the header buttons, so the M-Commerce payment cannot be left through the scanner or
     * menu.
     */
    private void enterMCommerceState() {
        paymentState = PaymentState.MCOMMERCE;
        deactivateMenuButtons();
    }

    /**
     * The flag changes at once. The buttons become unclickable and grey only when the
     * DisabledButtonTask posted by disableButton runs.
     */
    @Override
    public void deactivateMenuButtons() {
        menuButtonsEnabled = false;
        disableButton(scannerButton);
        disableButton(menuButton);
    }

    /**
     * Gives the header buttons back as the card's view sets them up: what the UI config hides
     * stays off, and an IMMEDIATE overlay covers the card again with the scanner off.
     */
    private void activateMenuButtons() {
        menuButtonsEnabled = true;
        // Clickability comes back here directly. updateButtons then replaces the grey filter with
        // the normal icon colour and disables again whatever the config hides.
        scannerButton.setClickable(true);
        menuButton.setClickable(true);
        updateButtons(View.VISIBLE);

        BCOverlay overlay = currentCard() != null ? currentCard().getOverlay() : null;
        if (overlay != null && overlay.getDisplayStrategy() == BCOverlayDisplayStrategy.IMMEDIATE) {
            cardOverlay.setVisibility(View.VISIBLE);
            menuButtonsEnabled = false;
            disableButton(scannerButton);
        }
    }

    /**
     * BlueBuy child asks to close. The card collapses with animation, and the host is told with
     * goBack true, as the header back arrow does.
     */
    @Override
    public void hideBlueBuyFragment() {
        hideBlueBuyFragment(true);
        menuClickListener.onCardPortalScannerClicked(card != null ? card.getBCCard(): null, true);
    }

    /**
     * Scanner child asks to close. It collapses like hideBlueBuyFragment and reports to the host
     * in the same way.
     */
    @Override
    public void hideScannerFragment() {
        hideScannerFragment(true);
        menuClickListener.onCardPortalScannerClicked(card != null ? card.getBCCard() : null, true);
    }

    /**
     * A missing config counts as showing the camera button, the same default that updateButtons
     * uses.
     */
    protected boolean isCardHeaderCameraButton() {
        BCUiSdkConfig uiSdkConfig = tokenRepository.getUiSdkConfig();
        return uiSdkConfig == null || uiSdkConfig.isCardHeaderCameraButton();
    }

    public boolean isPaymentDone() {
        return paymentDone;
    }

    protected boolean isTippingState() {
        return paymentState == PaymentState.PAYMENT_TIPPING;
    }

    /**
     * Reacts only while the card itself is shown. With the scanner or BlueBuy open, the hide
     * methods call it again once they have collapsed.
     */
    protected void onBarcodeExpired() {
        if (fragmentState == FragmentState.FRAG_CARD) {
            // Read before the setter below, so the explanatory text is requested only on this
            // card's first expiry.
            final boolean shouldShowExplanatoryText = !card.isBarcodeExpirationAlreadyShown();

            card.setBarcodeExpirationAlreadyShown();

            // Delayed 500 ms, and everything is checked again inside, because meanwhile the
            // fragment may have been detached, a payment may have started or the card may have
            // changed state.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded() && !paymentDone && isActivityActive() && card != null
                            && (card.getState().equals(BCCardState.ACTIVE)
                            || card.getState().equals(BCCardState.PREVIEW))) {
                        // Closes any open child, locks the header and stops a running
                        // vending-machine session before the timeout error is shown.
                        hideBlueBuyFragment(true);
                        hideScannerFragment(true);
                        deactivateMenuButtons();

                        if (vendingMachine != null) {
                            vendingMachine.disconnect();
                            vendingMachine = null;
                        }
                        // getString throws IllegalStateException on a detached fragment. Such an
                        // exception from here or from the box is reported, not rethrown.
                        try {
                            privaTraBox.showPaymentError(currentCard(),
                                    BCUIErrorType.TOKEN_VALIDITY_EXPIRED,
                                    null,
                                    R.drawable.privatra_sdk_ui_ic_alert,
                                    getString(R.string.privatra_sdk_ui_card_barcode_timeout_title),
                                    getString(R.string.privatra_sdk_ui_card_barcode_timeout_message),
                                    false,
                                    shouldShowExplanatoryText, null,
                                    new PrivaTraBox.BCUIErrorCallback() {
                                        @Override
                                        public void onErrorButtonClicked() {
                                            if (barcodeExpiredListener != null) {
                                                barcodeExpiredListener.onRefreshBarcodeClicked();
                                            }
                                        }
                                    });
                            hideOverlay();
                        } catch (IllegalStateException e) {
                            if (crashReportListener != null) {
                                crashReportListener.onReportCrash(e);
                            }
                        }
                    }
                }
            }, 500);
        }
    }

    /**
     * BlueBuy refused for this card: the scanner closes and a not-supported error offers direct
     * debit as the action.
     */
    @Override
    public void onBluyBuyNotAllowed() {
        hideScannerFragment(true);
        showPaymentError(BCUIErrorType.BLUEBUY_NOT_SUPPORTED, getString(R.string.privatra_sdk_ui_error_not_supported),
                getString(R.string.privatra_sdk_ui_bluebuy_error_not_supported),
                getString(R.string.privatra_sdk_ui_bluebuy_error_direct_debit),
                    BCPaymentScreen.isSoundAvailable());
    }

    /**
     * Forwards the scanner's flash state to the host.
     */
    @Override
    public void onCameraFlashStateChanged(boolean flashOn) {
        if (internalListener != null) {
            internalListener.onCameraFlashStateChanged(flashOn);
        }
    }

    /**
     * Example: base 20.0 and button15 give a tip of 3.0, and the callback receives 23.0. An id
     * that matches no button, such as -1 from clearCheck, keeps the previous tippingAmount.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        final float baseAmount = tippingBaseAmount;

        if(checkedId == R.id.button0) {
            tippingAmount = 0;
        } else if(checkedId == R.id.button10) {
            tippingAmount = BCTippingValues.TIPPING_10_PERCENT.getTippingValue(baseAmount);
        } else if(checkedId == R.id.button15) {
            tippingAmount = BCTippingValues.TIPPING_15_PERCENT.getTippingValue(baseAmount);
        } else if(checkedId == R.id.button20) {
            tippingAmount = BCTippingValues.TIPPING_20_PERCENT.getTippingValue(baseAmount);
        }

        if (BCFragmentCard.tippingCallback != null) {
            BCFragmentCard.tippingCallback.valueChanged(tippingBaseAmount+tippingAmount);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks within 1000 ms of the last accepted one are dropped, for all three buttons alike.
        if(SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        if (view.getId() == R.id.cardview_button_open_menu) {
            // Opening the menu hides the unread-messages badge that showBarcode showed.
            if(card!=null && card.getBCBarcode()!=null && card.getBCBarcode().showUnreadMessagesBadge()){
                menuBadge.setVisibility(View.GONE);
            }

            // Closes an open child without animation before the host opens the menu.
            switch (fragmentState) {
                case FRAG_SCANNER:
                    hideScannerFragment(false);
                    break;
                case FRAG_BLUEBUY:
                    hideBlueBuyFragment(false);
                    break;
                case FRAG_CARD:
                default:
                    break;
            }
            menuClickListener.onCardPortalMenuClick(card != null ? card.getBCCard() : null);
        } else if (view.getId() == R.id.cardview_button_open_scanner) {
            // From the card, this button opens the scanner. With a child open, the same button is
            // the back arrow and collapses the card.
            switch (fragmentState) {
                case FRAG_CARD:
                    menuClickListener.onCardPortalScannerClicked(card != null ? card.getBCCard() : null, false);
                    showScannerFragment();
                    break;
                case FRAG_BLUEBUY:
                    menuClickListener.onCardPortalScannerClicked(card != null ? card.getBCCard() : null, true);
                    // Leaving BlueBuy sends later payments back to the plain flow.
                    paymentState = PaymentState.PAYMENT;
                    hideBlueBuyFragment(true);
                    break;
                case FRAG_SCANNER:
                    menuClickListener.onCardPortalScannerClicked(card != null ? card.getBCCard() : null, true);
                    hideScannerFragment(true);
                    break;
                default:
                    break;
            }
        } else if (view.getId() == R.id.cardview_button_overlay) {
            onOverlayButtonClicked();
        }
    }

    /**
     * Sets up the handler, the M-Commerce manager and the starting states. Views are bound later
     * in onViewCreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        uiHandler = new Handler();
        mCommerceManager = BCMCommerceManager.Builder.create();
        paymentState = PaymentState.PAYMENT;
        confirmState = ConfirmState.NOT_STARTED;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.privatra_sdk_ui_fragment_bc_card, container, false);
    }

    /**
     * A payment still UNCONFIRMED is cancelled at the backend. An error from that cancel is
     * dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(confirmState == ConfirmState.UNCONFIRMED) {
            try { BCUtilTokenHandler.getInstance().cancelPayment(paymentId, offlineBarcode); } catch (BCTokenException e) {}
        }
    }

    /**
     * Merchant-token update: the box shows it, the overlay is hidden and the result listener
     * receives the card and the message's state.
     */
    @Override
    public void onMerchantTokenUpdate(@NonNull final BCMerchantTokenMessage message) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isAdded() || !isActivityActive()) {
                        return;
                    }

                    // Keeps the barcode from being redrawn over the update screen until the box
                    // reports the barcode state again.
                    paymentDone = true;
                    privaTraBox.showMerchantTokenUpdate(message);
                    hideOverlay();

                    if (paymentResultListener != null) {
                        paymentResultListener.didReceiveMerchantTokenUpdate(currentCard(),
                                message.getState());
                    }
                } catch (Exception e) {
                    if (crashReportListener != null) {
                        crashReportListener.onReportCrash(e);
                    }
                }
            }
        });
    }

    /**
     * Disconnects the vending machine but keeps the reference, unlike the failure and cancel
     * paths, which also clear it.
     */
    @Override
    public void onPause() {
        super.onPause();

        if(vendingMachine != null) {
            vendingMachine.disconnect();
        }
    }

    /**
     * Failure, with amount in cents. The plain branch shows the failure screen with the formatted
     * amount. BlueBuy only drops the machine. M-Commerce reports the error to the calling app.
     * When detached, or in any other case, nothing happens.
     */
    @Override
    public void onPaymentDidFail(String cardId, int amount, @NonNull final String currencyCode, String currencySymbol, @Nullable final String optionalMessage) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (paymentState != PaymentState.BLUEBUY && paymentState != PaymentState.MCOMMERCE && context != null && isAdded() && getActivity() != null) {
                        // A tipping payment falls back to PAYMENT, so the next request starts
                        // without the tipping view.
                        paymentState = PaymentState.PAYMENT;

                        BCUICurrencyFormatter bcUICurrencyFormatter = new BCUICurrencyFormatter(currencyCode, currencySymbol);
                        privaTraBox.showPaymentError(currentCard(),
                                getString(R.string.privatra_sdk_ui_payment_error),
                                bcUICurrencyFormatter.formatAmount(amount),
                                optionalMessage,
                                amount,
                                currencyCode,
                                currencySymbol,
                                optionalMessage, BCPaymentScreen.isSoundAvailable(), null);
                        setPaymentDone();
                        hideOverlay();
                    } else if (paymentState == PaymentState.BLUEBUY && context != null && isAdded()) {
                        if (vendingMachine != null) {
                            vendingMachine.disconnect();
                            vendingMachine = null;
                        }
                    } else if (paymentState == PaymentState.MCOMMERCE && context != null && isAdded()) {
                        // Marks the payment answered, so onDestroy does not also cancel it.
                        if(mCommerceFlow)
                            confirmState = ConfirmState.CONFIRMED;
                        mCommerceManager.finishWithError(getActivity(), new BCTokenException(getString(R.string.privatra_sdk_ui_payment_error)));
                        setPaymentDone();
                    }
                } catch (Exception e) {
                    if (crashReportListener != null) {
                        crashReportListener.onReportCrash(e);
                    }
                }
            }
        });
    }

    /**
     * Success, with amount in cents. Plain and tipping payments show the success screen, and
     * M-Commerce returns to the calling app. A BLUEBUY state matches neither branch.
     */
    @Override
    public void onPaymentDidSucceed(String cardId, final int amount,@NonNull final String currencyCode, String currencySymbol, @Nullable final String optionalMessage) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (paymentState != PaymentState.BLUEBUY && paymentState != PaymentState.MCOMMERCE && context != null && isAdded() && getActivity() != null) {
                        // Answered, so onDestroy will not cancel it.
                        confirmState = ConfirmState.CONFIRMED;
                        // A tipping payment also shows the tip, formatted from major units, but
                        // only when one greater than 0 was chosen.
                        if (paymentState == PaymentState.PAYMENT_TIPPING) {
                            privaTraBox.showPaymentSuccess(currentCard(),
                                    getString(R.string.privatra_sdk_ui_payment_success),
                                    amount,
                                    tippingAmount > 0 ? new BCUICurrencyFormatter(currencyCode, currencySymbol).formatAmount(tippingAmount) : null,
                                    currencyCode,
                                    currencySymbol,
                                    optionalMessage, BCPaymentScreen.isSoundAvailable(), null);
                            setPaymentDone();
                        } else {
                            // Sets the state to PAYMENT for the next request.
                            paymentState = PaymentState.PAYMENT;
                            privaTraBox.showPaymentSuccess(currentCard(),
                                    getString(R.string.privatra_sdk_ui_payment_success),
                                    amount,
                                    currencyCode,
                                    currencySymbol,
                                    optionalMessage, BCPaymentScreen.isSoundAvailable(), null);
                            setPaymentDone();
                        }
                        hideOverlay();
                        // Schedules a PAYMENT_SUCCESS overlay after its delay, if the card has
                        // one.
                        if(card != null) {
                            handleOverlayAfterPayment(card.getBCCard());
                        }
                    } else if (paymentState == PaymentState.MCOMMERCE && context != null && isAdded()) {
                        if(mCommerceFlow)
                            confirmState = ConfirmState.CONFIRMED;
                        // Gives the calling app an empty first value and the current barcode.
                        mCommerceManager.finishWithSuccess(getActivity(), "", offlineBarcode);
                        setPaymentDone();
                    }
                } catch (Exception e) {
                    if (crashReportListener != null) {
                        crashReportListener.onReportCrash(e);
                    }
                }
            }
        });
    }

    /**
     * Posts scanned text together with the current barcode, with the progress spinner shown until
     * either callback arrives. startMCommerce also calls this with the code from the intent for a
     * PAYMENT_REQUEST.
     */
    @Override
    public void onQRCodeScanned(@NonNull String data) {
        if (internalListener != null) {
            internalListener.showProgress(true);
        }

        BCUtilTokenHandler.getInstance().postQRCode(data, offlineBarcode, new BCTokenManager.BCTokenResultCallback<BCTokenQRCodeResponse>() {
            @Override
            public void onError(BCTokenException e) {
                if (internalListener != null) {
                    internalListener.showProgress(false);
                }

                // An error counts as an unknown code, which closes the scanner and shows the
                // invalid-promotion alert.
                if (isAdded() && !paymentDone && isActivityActive()) {
                    onUnknownBarcodeScanned("");
                }
            }

            @Override
            public void onResult(@NonNull final BCTokenQRCodeResponse result) {
                if (internalListener != null) {
                    internalListener.showProgress(false);
                }

                // A result that comes after detaching or while a payment is shown is dropped.
                if (!isAdded() || paymentDone || !isActivityActive()) {
                    return;
                }

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // SILENT only closes the scanner. WEBVIEW and WEBVIEW_INTERNAL pass the
                        // returned URL to the host's notification-URL handler or to its internal
                        // web view. SUCCESS reports a promotion code. Anything else counts as
                        // unknown.
                        switch (result.getAction()) {
                            case SILENT:
                                hideScannerFragment();
                                break;

                            case WEBVIEW:
                                hideScannerFragment();
                                menuClickListener.onOpenNotificationUrl(result.getUrl());
                                break;

                            case WEBVIEW_INTERNAL:
                                hideScannerFragment();
                                if (internalListener != null) {
                                    internalListener.onOpenWebViewUrlInternal(result.getUrl());
                                }
                                break;

                            case SUCCESS:
                                hideScannerFragment();
                                menuClickListener.onPromotionCodeScanned(currentCard());
                                break;

                            case ERROR:
                            default:
                                onUnknownBarcodeScanned("");
                                break;
                        }
                    }
                });
            }
        });
    }

    /**
     * Backend asks the user to confirm a payment, with amount in cents. Here confirmState becomes
     * UNCONFIRMED, the payment screen is shown and tipping may be set up.
     */
    @Override
    public void onRequestPaymentConfirmation(@NonNull String cardId, long id, boolean allowanceCheckRequired, final int amount,
                                             @Nullable final String currencySymbol, @NonNull final String currencyCode, @Nullable String requestedAmountText,
                                             final boolean tippingAllowed, @Nullable final int[] tippingChoices,
                                             @Nullable BCTransactionType transactionType) {

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Vending-machine payments are confirmed through showPayment instead. An
                // M-Commerce BARCODE_REQUEST session ignores backend requests.
                if (!isAdded() || paymentState == PaymentState.BLUEBUY || (paymentState == PaymentState.MCOMMERCE && !mCommerceFlow)) return;

                // Set before the box changes state, so the box's state callback does not redraw
                // the barcode over the payment screen.
                paymentDone = true;

                confirmState = ConfirmState.UNCONFIRMED;
                // M-Commerce keeps its state. Otherwise, tipping choices from the backend switch
                // the payment to PAYMENT_TIPPING.
                if (paymentState != PaymentState.MCOMMERCE)
                    paymentState = tippingChoices != null ? PaymentState.PAYMENT_TIPPING : PaymentState.PAYMENT;
                // The amount and the text are kept for the cancel screen.
                paymentCanceledCode = amount;
                paymentCanceledMessage = requestedAmountText;
                paymentId = id;
                // No tip until one is chosen for this payment.
                tippingAmount = 0;
                privaTraBox.showPayment(amount, tippingAllowed, tippingChoices, currencySymbol, currencyCode, requestedAmountText, BCFragmentCard.this);
                hideOverlay();
                if (paymentState == PaymentState.PAYMENT_TIPPING) {
                    tippingView.setVisibility(View.VISIBLE);
                    // Example: 2050 cents give a base of 20.5.
                    tippingBaseAmount = (float) amount / 100.0f;
                    // Cleared so that checking the default chooses it again for this payment.
                    tippingSegmentedGroup.clearCheck();
                    // Writes each percentage's amount on its label and then posts the default 15%
                    // check.
                    updateTippingAmounts(currencySymbol, currencyCode);
                }

                if (paymentResultListener != null) {
                    paymentResultListener.didRequestUserConfirmation(currentCard(),
                            paymentState == PaymentState.MCOMMERCE ? BCTransactionType.ECM : transactionType);
                }
            }
        });
    }

    /**
     * A scanned vending-machine code: the box is hidden and startBlueBuy swaps the scanner child
     * for the BlueBuy child.
     */
    @Override
    public void onSearchVendingMachines(@NonNull final String code) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                privaTraBox.setVisibility(View.GONE);
                startBlueBuy(offlineBarcode, code);
            }
        });
    }

    /**
     * Does nothing while a payment is shown or when detached. Otherwise it closes the scanner and
     * shows the invalid-code alert with one OK button.
     */
    @Override
    public void onUnknownBarcodeScanned(@NonNull String type) {
        if (!isAdded() || paymentDone || !isActivityActive()) {
            return;
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                hideScannerFragment();
                showAlert(0, getString(R.string.privatra_sdk_ui_promo_invalid_title), getString(R.string.privatra_sdk_ui_promo_invalid_text), getString(R.string.privatra_sdk_ui_button_ok), null, null, null);
            }
        });
    }

    /**
     * Binds the views, applies the UI config, and then builds one of four layouts from the card
     * state. After that it checks barcode expiry and binds the card's own overlay.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept so that later callbacks can format and read resources without the view.
        context = view.getContext();
        cardContainer = view.findViewById(R.id.cardview_cardview);
        tippingSegmentedGroup = view.findViewById(R.id.cardview_tipping_segmented_percent);
        tippingSegmentedGroup.setOnCheckedChangeListener(this);
        tippingView = view.findViewById(R.id.cardview_tipping_view);
        headerLayout = view.findViewById(R.id.cardview_header_relativlayout);
        privaTraBoxContainer = view.findViewById(R.id.cardview_bluecodebox_container);
        scannerButton = view.findViewById(R.id.cardview_button_open_scanner);
        scannerButton.setOnClickListener(this);
        enlargeClickArea(scannerButton, 75);
        menuButton = view.findViewById(R.id.cardview_button_open_menu);
        menuButton.setOnClickListener(this);
        enlargeClickArea(menuButton, 75);
        menuBadge = view.findViewById(R.id.cardview_button_open_menu_badge);
        titleView = view.findViewById(R.id.cardview_custom_card_title);
        cardImageView = view.findViewById(R.id.cardview_cardimage);
        privaTraBox = view.findViewById(R.id.cardview_bluecodebox);
        onboardingOverlay = view.findViewById(R.id.onboarding);
        suspendedOverlay = view.findViewById(R.id.suspended);

        cardHeaderContainer = view.findViewById(R.id.cardview_card_header_container);

        defaultCardLayout = view.findViewById(R.id.default_card);
        defaultCardAddButton = view.findViewById(R.id.default_card_add_button);

        cardOverlay = view.findViewById(R.id.overlay);
        overlayBadge = view.findViewById(R.id.cardview_button_overlay);
        overlayBadge.setOnClickListener(this);

        BCUiSdkConfig uiSdkConfig = tokenRepository.getUiSdkConfig();
        // A config without a card header hides the header but keeps its space, and removes the
        // header container entirely.
        if(uiSdkConfig != null && !uiSdkConfig.isCardHeader()) {
            headerLayout.setVisibility(View.INVISIBLE);
        }

        if(uiSdkConfig != null && !uiSdkConfig.isCardHeader()) {
            cardHeaderContainer.setVisibility(View.GONE);
        }

        // With the border switched off the card is flat and square. Otherwise it gets 3 dp
        // elevation and an 8 dp corner radius.
        if (uiSdkConfig != null && !uiSdkConfig.isCardBoarder()) {
            cardContainer.setCardElevation(0);
            cardContainer.setRadius(0);
        } else {
            cardContainer.setCardElevation(BCDisplayUtil.DPI2PX(requireContext(), 3));
            cardContainer.setRadius(BCDisplayUtil.DPI2PX(requireContext(), 8));
        }

        menuButton.setImageResource(R.drawable.privatra_sdk_ui_ic_more);
        menuButton.requestLayout();

        // Active or preview card: title, header buttons and the barcode box.
        if (card != null && (card.getState().equals(BCCardState.ACTIVE) || card.getState().equals(BCCardState.PREVIEW))) {
            // display card with all it's fancy features
            updateTitle(View.VISIBLE);

            updateButtons(View.VISIBLE);

            privaTraBoxContainer.setVisibility(View.VISIBLE);
            onboardingOverlay.setVisibility(View.GONE);
            suspendedOverlay.setVisibility(View.GONE);

            // The box's state callback is where a payment ends and the card is handed back to the
            // user.
            privaTraBox.initPrivaTraBox(context, getChildFragmentManager(), paymentResultListener,
                    new PrivaTraBox.BCUIPrivaTraBoxCallback() {
                        @Override
                        public void onStateChanged(PrivaTraBoxState state) {
                            // The box shows the barcode again after a payment's result: the card
                            // is ready for the next payment.
                            if (state == PrivaTraBoxState.BARCODE && paymentDone) {
                                // Cleared first, so the showBarcode check below runs in this same
                                // call.
                                paymentDone = false;
                                activateMenuButtons();
                                if (internalListener != null) {
                                    internalListener.onPaymentFinished();
                                }
                                // A barcode that expired during the payment shows its timeout
                                // error now, after onBarcodeExpired's delay.
                                if (BCUtilBarcodeTimeoutManager.isBarcodeExpired(card.getId())) {
                                    onBarcodeExpired();
                                }
                            }
                            // While no payment is shown, every other state change also redraws the
                            // barcode.
                            if (!paymentDone) {
                                showBarcode();
                            }
                        }

                        @Override
                        public void onReportCrash(Exception e) {
                            if (crashReportListener != null) {
                                crashReportListener.onReportCrash(e);
                            }
                        }
                    });

            // Loads the header logo into cardImageView. None of the listener's callbacks does
            // anything.
            Lib__ImageLoader.getInstance().displayImage(card.getLogoHeaderUrl(), cardImageView, null, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            }, null);
        } else if (card != null && card.getState().equals(BCCardState.ONBOARDING)) {
            // display card onboarding

            updateTitle(View.VISIBLE);
            updateButtons(View.VISIBLE);
            // Buttons are shown and then locked, so an onboarding card can neither scan nor open
            // the menu.
            deactivateMenuButtons();

            privaTraBoxContainer.setVisibility(View.GONE);
            onboardingOverlay.setVisibility(View.VISIBLE);
            suspendedOverlay.setVisibility(View.GONE);

            // Both buttons carry the same placeholder URL. The callback chosen by each button's
            // target decides what happens.
            onboardingOverlay.bindOverlay(new BCOverlay(context.getString(R.string.privatra_sdk_ui_onboarding_proceed_title),
                    null,
                    BCOverlayDisplayStrategy.IMMEDIATE,
                    0,
                    BCOverlayType.WARNING,
                    new BCOverlayButton(
                            context.getString(R.string.privatra_sdk_ui_onboarding_proceed),
                            BCOverlayAction.OPEN_URL,
                            "deep_link_back",
                            BCOverlayTarget.INTERNAL_BROWSER),
                    new BCOverlayButton(
                            context.getString(R.string.privatra_sdk_ui_onboarding_cancel),
                            BCOverlayAction.OPEN_URL,
                            "deep_link_back",
                            BCOverlayTarget.DEEP_LINK)),
                    new BCUICardOverlay.BCUICardOverlayCallback() {
                        @Override
                        public void onOpenUrlInternal(@NonNull String url) {
                            // Dispatch is by the button's target: proceed (internal browser)
                            // continues onboarding, cancel (deep link) removes the card.
                            menuClickListener.onCardContinueOnboarding(card.getBCCard());
                        }

                        // External URLs are ignored for the onboarding overlay.
                        @Override
                        public void onOpenUrlExternal(@NonNull String url) {
                        }

                        @Override
                        public void onOpenDeepLink(@NonNull String url) {
                            menuClickListener.onRemoveCardClicked(card.getBCCard());
                        }
                    }, null);

            Lib__ImageLoader.getInstance().displayImage(card.getLogoHeaderUrl(), cardImageView, null, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            }, null);

        } else if (card != null && card.getState().equals(BCCardState.SUSPENDED)) {

            // Suspended card: the box is hidden, the scanner is invisible, and a fixed overlay
            // offers info and delete.
            updateTitle(View.VISIBLE);
            updateButtons(View.VISIBLE);

            scannerButton.setVisibility(View.INVISIBLE);


            privaTraBoxContainer.setVisibility(View.GONE);
            onboardingOverlay.setVisibility(View.GONE);
            suspendedOverlay.setVisibility(View.VISIBLE);

            suspendedOverlay.bindOverlay(new BCOverlay(context.getString(R.string.privatra_sdk_ui_card_suspended),
                    null,
                    BCOverlayDisplayStrategy.IMMEDIATE,
                    0,
                    BCOverlayType.WARNING,
                    new BCOverlayButton(
                            context.getString(R.string.privatra_sdk_ui_card_suspended_action),
                            BCOverlayAction.OPEN_URL,
                            "deep_link_back",
                            BCOverlayTarget.INTERNAL_BROWSER),
                    new BCOverlayButton(context.getString(R.string.privatra_sdk_ui_card_suspended_delete_action),
                            BCOverlayAction.OPEN_URL,
                            "deep_link_back",
                            BCOverlayTarget.DEEP_LINK)),
                    new BCUICardOverlay.BCUICardOverlayCallback() {
                        @Override
                        public void onOpenUrlExternal(@NonNull String url) {
                            // Not reached by this overlay's two buttons, whose targets are
                            // internal browser and deep link.
                            menuClickListener.onOpenNotificationUrl(url);
                        }

                        @Override
                        public void onOpenDeepLink(@NonNull String url) {
                            // Dispatch is by the button's target: info (internal browser) opens
                            // the suspended-card page, delete (deep link) removes the card.
                            BCFragmentCard.this.menuClickListener.onRemoveSuspendedCardClicked(card.getBCCard());
                        }

                        @Override
                        public void onOpenUrlInternal(@NonNull String url) {
                            menuClickListener.onSuspendedCardClicked();
                        }
                    },
                    null);

            // Same logo loading as for active and onboarding cards.
            Lib__ImageLoader.getInstance().displayImage(card.getLogoHeaderUrl(), cardImageView, null, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            }, null);
        } else if (card == null) {
            // add card button

            privaTraBox.initPrivaTraBox(context, getChildFragmentManager(), paymentResultListener, null);

            // The box is set up without a state callback, so it never triggers showBarcode, and
            // stays hidden behind the add-card layout.
            privaTraBoxContainer.setVisibility(View.GONE);
            onboardingOverlay.setVisibility(View.GONE);
            suspendedOverlay.setVisibility(View.GONE);

            // The config can hide the scanner even on the add-card page. The menu follows the
            // card-settings flag.
            if (uiSdkConfig != null && !uiSdkConfig.isCardHeaderCameraButton()) {
                scannerButton.setVisibility(View.INVISIBLE);
                disableButton(scannerButton);
            }

            if (BCUtilTokenHandler.getInstance().isShowCardSettings()) {
                menuButton.setVisibility(View.VISIBLE);
            } else {
                menuButton.setVisibility(View.GONE);
                disableButton(menuButton);
            }

            cardHeaderContainer.setVisibility(View.GONE);

            defaultCardLayout.setVisibility(View.VISIBLE);
            scannerButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.blue_code_blue));
            menuButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.blue_code_blue));

            // The add button only passes the click on to the host.
            defaultCardAddButton.setOnClickListener(button -> menuClickListener.onAddCardClicked());
        }

        // Also checked at creation, so a barcode that is already expired shows its error once
        // onBarcodeExpired's delay has passed.
        if (card != null) {
            if (BCUtilBarcodeTimeoutManager.isBarcodeExpired(card.getId())) {
                onBarcodeExpired();
            }
        }

        // Stuff for card flip overlays
        if (card != null) {
            // The card's own overlay is bound even when the card is onboarding or suspended.
            BCCard processedCard = card.getBCCard();

            if (processedCard != null) {
                BCOverlay overlay = processedCard.getOverlay();

                // The overlay's own button toggles it as the badge does. The lambda returns
                // Kotlin's Unit because the callback is a Kotlin function type.
                cardOverlay.bindOverlay(overlay, overlayCallback, () -> {
                        onOverlayButtonClicked();
                        return kotlin.Unit.INSTANCE;
                });
                // A swipe up on the overlay toggles it, as its badge does.
                BCUtilSimpleGestureFilter overlaySwipe = new BCUtilSimpleGestureFilter(context, this::onOverlayButtonClicked);
                // Returning true consumes every touch on the overlay, so nothing reaches the card
                // underneath while it is visible.
                cardOverlay.setOnTouchListener((overlayView, event) -> { overlaySwipe.onTouchEvent(event); return true; });

                // An IMMEDIATE overlay covers the card from the start.
                if (overlay != null && overlay.getDisplayStrategy() == BCOverlayDisplayStrategy.IMMEDIATE) {
                    cardOverlay.setVisibility(View.VISIBLE);
                }

                // Only WARNING overlays get the attention badge. Other types have no badge to open
                // them.
                if (overlay != null && overlay.getType() == BCOverlayType.WARNING) {
                    overlayBadge.bind(ContextCompat.getColor(requireContext(), R.color.blue_code_white),
                            R.drawable.privatra_sdk_ui_ic_attention, 1);
                    overlayBadge.setVisibility(View.VISIBLE);
                } else {
                    overlayBadge.setVisibility(View.GONE);
                }

                // With an IMMEDIATE overlay the scanner starts locked, the same rule that
                // activateMenuButtons applies.
                if (overlay != null && overlay.getDisplayStrategy() == BCOverlayDisplayStrategy.IMMEDIATE) {
                    menuButtonsEnabled = false;
                    disableButton(scannerButton);
                }
            }
        }
    }

    /**
     * The user confirmed, with additionalTip in cents. The repository hears of it right away. The
     * box then shows the confirmed state, and approval is routed by paymentState: by machine
     * token, by payment id, or by M-Commerce flow.
     */
    @Override
    public void paymentAuthorized(int amount, int additionalTip, String currencyCode, String currencySymbol, String reference) {
        BCUIIRepository.Companion.getInstance().notifyPaymentConfirmed(card != null ? card.getBCCard() : null);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // An error from the box is dropped so that approval still goes ahead.
                    privaTraBox.showPaymentConfirmed();
                } catch (Exception e) {}

                switch (paymentState) {
                    case BLUEBUY:
                        try {
                            // Approval needs the machine that the BlueBuy child passed in through
                            // setVendingMachine.
                            if (vendingMachine == null) throw new RuntimeException("WTF  - mVendingMachine null");

                            BCTokenManager tokenManager = BCUtilTokenHandler.getInstance();
                            // Approves with the barcode and the machine's token. The two tokens
                            // returned by the backend are passed on to the machine to finish the
                            // vend.
                            tokenManager.approvePayment(offlineBarcode,
                                                        vendingMachine.getToken(),
                                    new BCTokenManager.BCTokenApproveResultCallback() {
                                        @Override
                                        public void onResult(@NonNull String blueBuyToken, @NonNull String machineToken) {
                                            // Finalize payment with vending machine
                                            vendingMachine.finalizePayment(machineToken, blueBuyToken);
                                        }

                                        @Override
                                        public void onError(@NonNull BCTokenException exception) {
                                            // A refused approval ends the payment with a
                                            // connection-issue error screen.
                                            privaTraBox.showPaymentError(currentCard(),
                                                    BCUIErrorType.BLUEBUY_CONNECTION_ISSUE,
                                                    getString(R.string.privatra_sdk_ui_bluebuy_payment_error),
                                                    getString(R.string.privatra_sdk_ui_error_payment_failed_title),
                                                    "",
                                                        BCPaymentScreen.isSoundAvailable(), null);
                                            setPaymentDone();
                                            hideOverlay();
                                        }
                                    });
                        } catch (BCTokenException e) {
                            // A synchronous failure is shown in the same way as an error from the
                            // callback.
                            privaTraBox.showPaymentError(currentCard(), BCUIErrorType.BLUEBUY_CONNECTION_ISSUE,
                                    getString(R.string.privatra_sdk_ui_bluebuy_error_message),
                                    getString(R.string.privatra_sdk_ui_error_payment_failed_title),
                                    "", BCPaymentScreen.isSoundAvailable(), null);
                            setPaymentDone();
                            hideOverlay();
                        }
                        break;
                    case PAYMENT:
                    case PAYMENT_TIPPING:
                        // The tipping view is closed as soon as the payment is confirmed.
                        tippingView.setVisibility(View.GONE);
                        // A host that confirms the payment itself passes its tip in cents; the
                        // swipe passes 0 and the tipping view's choice counts.
                        if (additionalTip > 0) {
                            // Example: 250 cents become a tip of 2.5.
                            tippingAmount = additionalTip / 100f;
                        }
                        try {
                            // Tip is sent in minor units, rounded: 1.9 times 100 may give 189.99998.
                            BCUtilTokenHandler.getInstance().approvePayment(paymentId, offlineBarcode, Math.round(tippingAmount*100));
                        } catch (BCTokenException e) {
                            // A failing approval shows an error for the full amount, with the
                            // reference as message, and ends the payment.
                            privaTraBox.showPaymentError(currentCard(),
                                    getString(R.string.privatra_sdk_ui_bluebuy_payment_error),
                                    new BCUICurrencyFormatter(currencyCode, currencySymbol).formatAmount(amount),
                                    reference,
                                    amount,
                                    currencyCode,
                                    currencySymbol,
                                    reference,
                                        BCPaymentScreen.isSoundAvailable(), null);
                            setPaymentDone();
                            hideOverlay();
                        }
                        break;

                    case MCOMMERCE:
                        // PAYMENT_REQUEST: the backend payment id is approved like a plain
                        // payment, tip included.
                        if(mCommerceFlow) {
                            try {
                                BCUtilTokenHandler.getInstance().approvePayment(paymentId, offlineBarcode, Math.round(tippingAmount * 100));
                            } catch (BCTokenException e) {
                                privaTraBox.showPaymentError(currentCard(), BCUIErrorType.MCOMMERCE_FAILED,
                                        getString(R.string.privatra_sdk_ui_bluebuy_payment_error),
                                        getString(R.string.privatra_sdk_ui_mCommerce_error_message),
                                        "", BCPaymentScreen.isSoundAvailable(), null);
                                // The calling app is told of the error as well as the user.
                                mCommerceManager.finishWithError(getActivity(), e);
                                setPaymentDone();
                                hideOverlay();
                            }
                        }
                        else {
                            try {
                                // BARCODE_REQUEST: approved with the barcode and the M-Commerce
                                // token from the intent data. Both returned tokens go back to the
                                // calling app.
                                BCMCommerceIntentData mCommerceIntent = mCommerceManager.getData();

                                if (mCommerceIntent == null) throw new RuntimeException("WTF  - mCommerce data null");

                                BCTokenManager tokenManager = BCUtilTokenHandler.getInstance();
                                tokenManager.approvePayment(offlineBarcode,
                                        mCommerceIntent.getMcomToken(),
                                        new BCTokenManager.BCTokenApproveResultCallback() {
                                            @Override
                                            public void onResult(@NonNull String blueBuyToken, @NonNull String mcommerceToken) {
                                                // return to mCommerce app
                                                mCommerceManager.finishWithSuccess(getActivity(), mcommerceToken, blueBuyToken);
                                                setPaymentDone();
                                            }

                                            @Override
                                            public void onError(@NonNull BCTokenException exception) {
                                                privaTraBox.showPaymentError(currentCard(), BCUIErrorType.MCOMMERCE_FAILED,
                                                        getString(R.string.privatra_sdk_ui_bluebuy_payment_error),
                                                        getString(R.string.privatra_sdk_ui_mCommerce_error_message),
                                                        "", BCPaymentScreen.isSoundAvailable(), null);
                                                mCommerceManager.finishWithError(getActivity(), exception);
                                                setPaymentDone();
                                                hideOverlay();
                                            }
                                        });
                            } catch (BCTokenException e) {
                                privaTraBox.showPaymentError(currentCard(), BCUIErrorType.MCOMMERCE_FAILED,
                                        getString(R.string.privatra_sdk_ui_bluebuy_payment_error),
                                        getString(R.string.privatra_sdk_ui_mCommerce_error_message),
                                        "", BCPaymentScreen.isSoundAvailable(), null);
                                mCommerceManager.finishWithError(getActivity(), e);
                                setPaymentDone();
                                hideOverlay();
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Cancel from the box, with an optional title and details for the cancel screen.
     */
    @Override
    public void paymentCanceled(@Nullable String title, @Nullable String details) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // In every case the cancel screen is shown even if the backend cancel fails, by
                // using finally; an M-Commerce cancel also answers the calling app.
                switch (paymentState) {
                    case PAYMENT:
                    case PAYMENT_TIPPING:
                        try { BCUtilTokenHandler.getInstance().cancelPayment(paymentId, offlineBarcode); } catch (BCTokenException e) { }
                        finally {
                            finishCanceledPayment(title, details);
                        }
                        break;
                    case BLUEBUY:
                        try {
                            BCUtilTokenHandler.getInstance().cancelPayment(paymentId, offlineBarcode);
                        } catch (BCTokenException e) {
                        }
                        finally {
                            // Only when a machine was connected is routing reset to PAYMENT.
                            if(vendingMachine != null) {
                                vendingMachine.disconnect();
                                vendingMachine = null;
                                paymentState = PaymentState.PAYMENT;
                            }
                            finishCanceledPayment(title, details);
                        }
                        break;
                    case MCOMMERCE:
                        // Only a PAYMENT_REQUEST flow has a backend payment to cancel.
                        try { if (mCommerceFlow) BCUtilTokenHandler.getInstance().cancelPayment(paymentId, offlineBarcode); } catch (BCTokenException e) { }
                        finally {
                            // Tells the calling app that the user cancelled.
                            mCommerceManager.finishWithCancel(getActivity());
                            finishCanceledPayment(title, details);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Posted, so it is applied in order with the other queued UI work and does not overwrite
     * values while it runs.
     */
    @Override
    public void setPaymentCanceledInfo(int paymentCanceledCode, String paymentCanceledMessage) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                BCFragmentCard.this.paymentCanceledCode = paymentCanceledCode;
                BCFragmentCard.this.paymentCanceledMessage = paymentCanceledMessage;
            }
        });
    }

    /**
     * Only sets the flag. It is cleared in the box's state callback when the barcode returns.
     */
    @Override
    public void setPaymentDone() {
        paymentDone = true;
    }

    /**
     * Called by the BlueBuy child once a machine is connected. Approval needs this reference.
     */
    @Override
    public void setVendingMachine(BCVendingMachine vendingMachine) {
        this.vendingMachine = vendingMachine;
    }

    /**
     * Payment screen for a vending machine or an M-Commerce barcode request. It reports VMT or
     * ECM, and unlike onRequestPaymentConfirmation it changes neither confirmState nor the tipping
     * view.
     */
    @Override
    public void showPayment(final int amount, @Nullable final int[] tippingChoices, final String currencySymbol, @Nullable final String merchantText, final String requestedAmount) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded() || !isActivityActive()) return;

                paymentDone = true;
                // A vending payment is shown on the collapsed card, so the BlueBuy child is closed
                // with animation.
                hideBlueBuyFragment(true);
                deactivateMenuButtons();

                privaTraBox.showPayment(amount, tippingChoices, currencySymbol, merchantText, requestedAmount, BCFragmentCard.this);
                hideOverlay();
                if (paymentResultListener != null) {
                    paymentResultListener.didRequestUserConfirmation(currentCard(),
                            paymentState == PaymentState.MCOMMERCE ? BCTransactionType.ECM : BCTransactionType.VMT);
                }
            }
        });
    }

    /**
     * Delayed 500 ms, the same delay as onBarcodeExpired. startExpiryTimer is passed on to the box
     * unchanged.
     */
    @Override
    public void showPaymentError(final BCUIErrorType errorType, final String title, final String message, final String actionButtonText, final boolean startExpiryTimer) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded() || !isActivityActive()) return;

                hideBlueBuyFragment(true);
                deactivateMenuButtons();

                privaTraBox.showPaymentError(currentCard(), errorType, title, message, actionButtonText, startExpiryTimer, null);
                hideOverlay();
            }
        }, 500);
    }

    /**
     * Information screen that ends the card's availability like a payment, until the box shows the
     * barcode again.
     */
    @Override
    public void showPaymentInfo(@NonNull final String title, @NonNull final String message, final boolean showLoadingSpinner) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isAdded() || !isActivityActive()) return;

                paymentDone = true;
                hideBlueBuyFragment(true);
                privaTraBox.showPaymentInfo(title, message, showLoadingSpinner, null);
                hideOverlay();
            }
        });
    }

    /**
     * Delayed 100 ms. Unlike showPaymentInfo it leaves paymentDone as it is.
     */
    @Override
    public void showPaymentSuccess(final String title, final int amount, final String currencyCode, final String formattedAmount, final String message, final boolean startExpiryTimer) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (!isAdded() || !isActivityActive()) return;

                privaTraBox.showPaymentSuccess(currentCard(), title, amount, currencyCode, formattedAmount, message, startExpiryTimer, null);
                hideOverlay();
                if(card != null) {
                    handleOverlayAfterPayment(card.getBCCard());
                }
            }
        }, 100);
    }

    /**
     * Grows the card over 400 ms and then adds the scanner in the box container. The transaction
     * is begun now but only filled and committed in onAnimationEnd.
     */
    protected void showScannerFragment() {
        fragmentState = FragmentState.FRAG_SCANNER;
        notifyCardStateChanged();

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        final Fragment fragmentScanner = BCFragmentScanner.newInstance(BCFragmentCard.this, card);

        // Only the first expansion records the height, so every later collapse goes back to the
        // card's resting size.
        if(collapsedHeight == 0) {
            collapsedHeight = cardContainer.getHeight();
        }

        // Example: display 2000 px, toolbar 150 px, and 20 dp at density 3 is 60 px, so the target
        // height is 1790 px.
        ValueAnimator sizeAnimator = ValueAnimator.ofInt(cardContainer.getHeight(),
                BCDisplayUtil.getDisplayHeight(requireContext()) - BCDisplayUtil.getToolBarHeight(requireContext()) - BCDisplayUtil.DPI2PX(requireContext(), 20));
        sizeAnimator.setDuration(400);
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer animatHeight = (Integer) animation.getAnimatedValue();
                cardContainer.getLayoutParams().height = animatHeight;
                cardContainer.requestLayout();
            }
        });
        sizeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The animation may end after the fragment has been detached, and then nothing is
                // committed.
                if (!isAdded() || getActivity() == null) {
                    return;
                }

                // commitAllowingStateLoss lets the commit proceed after state has been saved.
                // executePendingTransactions then adds the scanner at once, so the hide methods
                // and startBlueBuy can find it by its tag.
                fragmentTransaction.add(R.id.cardview_bluecodebox_container, fragmentScanner, "bcfragmentscannertag")
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .addToBackStack(null)
                        .commitAllowingStateLoss();

                BCFragmentCard.this.getChildFragmentManager().executePendingTransactions();
                scannerButton.setImageResource(R.drawable.privatra_sdk_ui_ic_arrow_back);

                privaTraBoxContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);

                if (!isAdded() || getActivity() == null) {
                    return;
                }

                // The barcode box and the add-card layout disappear as the card starts to grow.
                defaultCardLayout.setVisibility(View.GONE);
                privaTraBox.setVisibility(View.GONE);
            }
        });

        sizeAnimator.start();
    }

    /**
     * Runs only while an M-Commerce session is open; the card then enters the MCOMMERCE state.
     */
    protected void startMCommerce() {
        if(mCommerceManager.isMCommerceSession()) {
            enterMCommerceState();
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded() || !isActivityActive()) {
                        return;
                    }

                    // Without intent data nothing is shown, and the state stays MCOMMERCE with the
                    // header locked.
                    BCMCommerceIntentData mcomIntentData = mCommerceManager.getData();
                    if (mcomIntentData == null) return;

                    switch (mCommerceManager.getRequestType()) {
                        case BARCODE_REQUEST:
                            // Set before showPayment posts, so later barcode redraws are held
                            // back.
                            paymentDone = true;
                            // BARCODE_REQUEST confirms locally and returns the barcode;
                            // PAYMENT_REQUEST treats the incoming code as a scanned QR code and
                            // goes through the backend, whose answer to the code is heard while
                            // no payment is shown yet.
                            mCommerceFlow = false;
                            // Price and display name are kept for the cancel screen.
                            paymentCanceledCode = mcomIntentData.getPrice();
                            paymentCanceledMessage = mcomIntentData.getDisplayName();
                            showPayment(mcomIntentData.getPrice(), null, mcomIntentData.getCurrencyCode(), null, mcomIntentData.getMerchant());
                            break;

                        case PAYMENT_REQUEST:
                            mCommerceFlow = true;
                            // Handled like a scanned QR code, so the backend's confirmation
                            // request then leads the payment.
                            onQRCodeScanned(mcomIntentData.getCode());
                    }
                }
            });
        }
    }

    /**
     * Swaps the scanner child for the BlueBuy child when the card supports it. Otherwise it closes
     * the scanner and shows either a not-supported error or the onboarding alert.
     */
    private void startBlueBuy(String offlineBarcode, String machineCode) {
        if (card != null && card.getBCCard().isBlueBuy()) {
            fragmentState = FragmentState.FRAG_BLUEBUY;
            notifyCardStateChanged();
            paymentState = PaymentState.BLUEBUY;
            // Any earlier machine is dropped. The new child supplies its own through
            // setVendingMachine.
            vendingMachine = null;

            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            BCFragmentBlueBuy fragmentBlueBuy = BCFragmentBlueBuy.newInstance(offlineBarcode, machineCode, this);
            // Requires the scanner fragment to be present under its tag, because remove receives
            // whatever findFragmentByTag returns.
            fragmentTransaction.remove(getChildFragmentManager().findFragmentByTag("bcfragmentscannertag"))
                    .add(R.id.cardview_bluecodebox_container, fragmentBlueBuy, "bcfragmentbluebutag")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();

            scannerButton.setImageResource(R.drawable.privatra_sdk_ui_ic_arrow_back);

        } else if (card != null && !card.getState().equals(BCCardState.ONBOARDING)) {
            // A card that is not onboarding but cannot use BlueBuy gets the not-supported error
            // with direct debit as the action.
            hideScannerFragment(true);
            showPaymentError(BCUIErrorType.BLUEBUY_NOT_SUPPORTED, getString(R.string.privatra_sdk_ui_error_not_supported),
                    getString(R.string.privatra_sdk_ui_bluebuy_error_not_supported),
                    getString(R.string.privatra_sdk_ui_bluebuy_error_direct_debit),
                        BCPaymentScreen.isSoundAvailable());
        } else {
            // Reached for an onboarding card.
            hideScannerFragment(true);
            showAlert(0, getString(R.string.privatra_sdk_ui_promo_onboarding_title), getString(R.string.privatra_sdk_ui_promo_onboarding_text), getString(R.string.privatra_sdk_ui_button_ok), null, null, null);
        }
    }

    /**
     * Shows the display name when hasDisplayTitle holds, and the logo image otherwise. It requires
     * a non-null card.
     */
    private void updateTitle(int visibility) {
        titleView.setVisibility(visibility);
        cardImageView.setVisibility(View.GONE);
        BCCard processedCard = card.getBCCard();

        if(visibility == View.VISIBLE) {
            if (hasDisplayTitle()) {
                titleView.setText(processedCard.getDisplayName());
                cardImageView.setVisibility(View.GONE);
            } else {
                cardImageView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
            }

            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_code_blue));
        }
    }

    /**
     * Does nothing outside FRAG_BLUEBUY, so callers can call it without checking the state first.
     */
    public void hideBlueBuyFragment(boolean animated) {
        if (fragmentState == FragmentState.FRAG_BLUEBUY) {
            fragmentState = FragmentState.FRAG_CARD;
            notifyCardStateChanged();
            final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

            ValueAnimator sizeAnimator = ValueAnimator.ofInt(cardContainer.getHeight(), collapsedHeight);
            // A duration of 0 still finishes through onAnimationEnd, so the removal and the button
            // reset happen in both modes.
            sizeAnimator.setDuration(animated ? 400 : 0);
            sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer animatHeight = (Integer) animation.getAnimatedValue();
                    cardContainer.getLayoutParams().height = animatHeight;
                    cardContainer.requestLayout();
                }
            });
            sizeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isAdded() || getActivity() == null) {
                        return;
                    }

                    privaTraBox.setVisibility(View.VISIBLE);

                    // The child is removed only once the card has collapsed.
                    fragmentTransaction.remove(getChildFragmentManager().findFragmentByTag("bcfragmentbluebutag")).commitAllowingStateLoss();

                    privaTraBox.setVisibility(View.VISIBLE);
                    scannerButton.setImageResource(R.drawable.privatra_sdk_ui_ic_scan);

                    // A locked header keeps the scanner greyed after its icon changes back.
                    if(!menuButtonsEnabled) {
                        disableButton(scannerButton);
                    }

                    // A barcode that expired while the child was open shows its timeout now.
                    if(card != null) {
                        if (BCUtilBarcodeTimeoutManager.isBarcodeExpired(card.getId())) {
                            onBarcodeExpired();
                        }
                    }
                }
            });

            sizeAnimator.start();
        }
    }

    /**
     * Same collapse as hideBlueBuyFragment.
     */
    public void hideScannerFragment(boolean animated) {
        // Leaves FRAG_SCANNER the same way, removing the fragment stored under the scanner tag.
        if (fragmentState == FragmentState.FRAG_SCANNER) {
            fragmentState = FragmentState.FRAG_CARD;
            notifyCardStateChanged();
            final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

            ValueAnimator sizeAnimator = ValueAnimator.ofInt(cardContainer.getHeight(), collapsedHeight);
            sizeAnimator.setDuration(animated ? 400 : 0);
            sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer animatHeight = (Integer) animation.getAnimatedValue();
                    cardContainer.getLayoutParams().height = animatHeight;
                    cardContainer.requestLayout();
                }
            });
            sizeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isAdded() || getActivity() == null) {
                        return;
                    }

                    privaTraBox.setVisibility(View.VISIBLE);

                    fragmentTransaction.remove(getChildFragmentManager().findFragmentByTag("bcfragmentscannertag")).commitAllowingStateLoss();

                    privaTraBox.setVisibility(View.VISIBLE);

                    scannerButton.setImageResource(R.drawable.privatra_sdk_ui_ic_scan);

                    if(!menuButtonsEnabled) {
                        disableButton(scannerButton);
                    }

                    // The add-card page gets its add button back instead of the box.
                    if(card == null){
                        privaTraBoxContainer.setVisibility(View.GONE);
                        defaultCardLayout.setVisibility(View.VISIBLE);
                    }

                    if(card != null) {
                        if (BCUtilBarcodeTimeoutManager.isBarcodeExpired(card.getId())) {
                            onBarcodeExpired();
                        }
                    }
                }
            });

            sizeAnimator.start();
        }
    }

    /**
     * True when the display name is usable and either the plain name is not, or the two differ.
     * Example: display name "A" and name "B" give a title, while "A" and "A" show the logo
     * instead.
     */
    final boolean hasDisplayTitle() {
        BCCard processedCard = card.getBCCard();
        return processedCard != null && !isInvalidName(processedCard.getDisplayName())
                && (isInvalidName(processedCard.getName())
                || !processedCard.getDisplayName().contentEquals(processedCard.getName()));
    }

    /**
     * The literal text "null" counts as missing, just like null and an empty string.
     */
    private boolean isInvalidName(@Nullable String s) {
        return s == null || s.equals("null") || s.isEmpty();
    }

    /**
     * The scanner follows the camera-button config. The menu needs card settings and VISIBLE. On
     * VISIBLE both icons get the plain colour filter, which replaces a grey one. With VISIBLE,
     * card must be non-null.
     */
    private void updateButtons(int visibility) {
        BCUiSdkConfig uiSdkConfig = tokenRepository.getUiSdkConfig();
        if (uiSdkConfig != null && !uiSdkConfig.isCardHeaderCameraButton()) {
            scannerButton.setVisibility(View.INVISIBLE);
            disableButton(scannerButton);
        } else {
            scannerButton.setVisibility(visibility);
        }
        if (BCUtilTokenHandler.getInstance().isShowCardSettings() && visibility==View.VISIBLE) {
            menuButton.setVisibility(visibility);
        } else {
            menuButton.setVisibility(View.GONE);
            disableButton(menuButton);
        }

        if(visibility == View.VISIBLE) {
            BCCard processedCard = card.getBCCard();
            int iconColor = R.color.blue_code_blue;
            scannerButton.setColorFilter(ContextCompat.getColor(getContext(), iconColor));
            menuButton.setColorFilter(ContextCompat.getColor(getContext(), iconColor));
        }
    }

    /**
     * Example: base 20.0 gives labels for 0, 2.0, 3.0 and 4.0. A new formatter is built for each
     * label.
     */
    private void updateTippingAmounts(String currencySymbol, String currencyCode) {
        for (BCTippingValues tippingVal : BCTippingValues.values()) {
            TextView percentValue = tippingView.findViewById(tippingVal.getId());
            float actualAmountValue = tippingVal.getTippingValue(tippingBaseAmount);
            BCUICurrencyFormatter currencyFormatter = new BCUICurrencyFormatter(currencyCode, currencySymbol);
            percentValue.setText(currencyFormatter.formatAmount(actualAmountValue));
        }

        // Posted, so the default check runs after the current runnable. Its onCheckedChanged sets
        // the 15% tip and notifies tippingCallback.
        uiHandler.post(new BCFragmentCard.CheckPersonTipButton(this));

    }

    /**
     * Checks button15 as the default tip segment.
     */
    private class CheckPersonTipButton implements Runnable {
        final BCFragmentCard fragment;

        CheckPersonTipButton(BCFragmentCard fragment) {
            this.fragment = fragment;
        }

        public void run() {
            fragment.tippingSegmentedGroup.check(R.id.button15);
        }
    }

    /**
     * Toggles the card overlay. Outside a payment, and before the barcode timeout has been shown,
     * it also flips the header lock and closes an open child without animation.
     */
    final void onOverlayButtonClicked() {
        cardOverlay.toggleVisibility();

        if (!paymentDone
                && (card == null || !card.isBarcodeExpirationAlreadyShown())) {
            // Flipped rather than set, so each toggle is expected to alternate: opening the
            // overlay locks the scanner and closing it unlocks the scanner.
            menuButtonsEnabled = !menuButtonsEnabled;

            if (menuButtonsEnabled) {
                // Enabling gives the button back its click and its colour.
                scannerButton.setClickable(true);
                // Gives the scanner back its click and its plain colour after DisabledButtonTask
                // greyed it.
                scannerButton.setColorFilter(ContextCompat.getColor(requireContext(), R.color.blue_code_blue));
            } else {
                disableButton(scannerButton);
            }

            // With the card itself shown, there is no child to close.
            switch (fragmentState) {
                case FRAG_SCANNER:
                    if(menuClickListener != null) {
                        menuClickListener.onCardOverlayClicked();
                    }
                    hideScannerFragment(false);
                    break;
                case FRAG_BLUEBUY:
                    if (menuClickListener != null) {
                        menuClickListener.onCardOverlayClicked();
                    }
                    hideBlueBuyFragment(false);
                    break;
            }
        }
    }

    /**
     * The host hears every change of fragmentState through here.
     */
    private void notifyCardStateChanged() {
        if(internalListener!=null) {
            internalListener.onCardStateChanged(fragmentState);
        }
    }

    /**
     * With barcode data, the online long code replaces offlineBarcode and the short code is shown
     * when there is one. Otherwise the cached barcode is drawn. With no barcode at all and no
     * network, an error locks the card.
     */
    private void showBarcode() {
        if (card != null && card.getBCBarcode() != null) {
            if (card.getBCBarcode().getOnlineLongCode() != null) {
                offlineBarcode = card.getBCBarcode().getOnlineLongCode();
            }

            if (card.getBCBarcode().showUnreadMessagesBadge()) {
                menuBadge.setVisibility(View.VISIBLE);
            }

            if (card.getBCBarcode().getShortCode() != null) {
                privaTraBox.showBarcodeNumber(card.getBCBarcode().getShortCode(), null);
            } else {
                privaTraBox.showBarcodeNumber(offlineBarcode, null);
            }
            privaTraBox.showBitmapBarcode(offlineBarcode, card.getBarCodeBitmap());
        } else {
            // Only the cached offline barcode is available here.
            if (card != null && offlineBarcode != null) {
                privaTraBox.showBitmapBarcode(offlineBarcode, card.getBarCodeBitmap());

                // while online the number is only shown once a barcode has been received
                if (BCNetworkUtil.isNetworkConnected(context) && !card.hasReceivedBarcode()) {
                    return;
                }
                privaTraBox.showBarcodeNumber(offlineBarcode, null);
                return;
            }

            if (!BCNetworkUtil.isNetworkConnected(context)) {
                // setPaymentDone keeps the next box state change from drawing a barcode over this
                // error.
                showPaymentError(BCUIErrorType.NO_NETWORK_NO_TOKEN, null,
                        getString(R.string.privatra_sdk_ui_error_no_network_connection),
                        getString(R.string.privatra_sdk_ui_error_connect_to_network),
                        BCPaymentScreen.isSoundAvailable());
                setPaymentDone();
            }
        }
    }

    /**
     * Posted rather than run directly, so a button disabled right after a visibility change is
     * greyed once the handler gets to it.
     */
    private void disableButton(ImageButton button) {
        uiHandler.post(new DisabledButtonTask(this, button));
    }

    /**
     * Closes the tipping view, shows the cancel screen with the stored amount and message, and
     * ends the payment.
     */
    private void finishCanceledPayment(@Nullable String title, @Nullable String details) {
        tippingView.setVisibility(View.GONE);
        privaTraBox.showPaymentCanceled(getString(R.string.privatra_sdk_ui_bluebuy_error_message),
                paymentCanceledCode, title, details, paymentCanceledMessage, null);
        setPaymentDone();

        hideOverlay();
    }

    /**
     * Only PAYMENT_SUCCESS overlays react. Example: a delay of 2000 is taken by postDelayed as
     * 2000 ms, so the overlay toggles 2 seconds after the success screen.
     */
    private void handleOverlayAfterPayment(BCCard bcCard) {
        if(bcCard != null) {
            BCOverlay bcOverlay = bcCard.getOverlay();

            if (bcOverlay != null) {
                if (bcOverlay.getDisplayStrategy() == BCOverlayDisplayStrategy.PAYMENT_SUCCESS) {
                    uiHandler.postDelayed(() -> onOverlayButtonClicked(), bcOverlay.getDisplayStrategyAppearanceDelay());
                }
            }
        }
    }

    /**
     * Posted, so it runs after UI work already queued. The null check covers calls made before
     * onViewCreated has bound the overlay.
     */
    private void hideOverlay() {
        if (cardOverlay != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    cardOverlay.setVisibility(View.GONE);
                }
            });
        }
    }

    private BCCard currentCard() {
        return card != null ? card.getBCCard() : null;
    }

    /**
     * Notifications are not handled by the card fragment.
     */
    @Override
    public void onReceiveNotification(String id, long date, String title, String message,
                                      BCNotificationType type) { }
}
