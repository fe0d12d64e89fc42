package at.privatra.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import at.privatra.sdk.token.BCCard;
import at.privatra.sdk.token.BCMerchantTokenMessage;
import at.privatra.sdk.ui.business.entities.BCUIErrorType;
import at.privatra.sdk.ui.presentation.util.BCUICurrencyFormatter;

/**
 * The box of a card page. It shows the card's barcode with its number, and in its place the
 * payment screens (confirmation, result, info, merchant-token update) as fragments of the card's
 * child FragmentManager. Payment requests and results are passed on to the payment result listener
 * and every change of what the box shows to the box callback. The result of a payment (success,
 * failure, decline) is shown for RESULT_DURATION, then the box shows the barcode again.
 */
public class PrivaTraBox extends FrameLayout {

    public interface BCUIPaymentCallback {
        void paymentAuthorized(int amount, int additionalTip, String currencyCode, String currencySymbol, String reference);

        void paymentCanceled(String title, String details);
    }

    public interface BCUIErrorCallback {
        void onErrorButtonClicked();
    }

    public interface BCUIPrivaTraBoxCallback {
        void onStateChanged(PrivaTraBoxState state);

        void onReportCrash(Exception e);
    }

    /**
     * Handed to the screen fragments through setUICallback.
     */
    public interface BCUICallback {
    }

    /**
     * How long the result of a payment is shown before the box shows the barcode again.
     */
    private static final long RESULT_DURATION = 5000;

    private final LinearLayout barcodeLayout;
    private final ImageView barcodeImageView;
    private final TextView barcodeNumberView;

    private Context context;
    private FragmentManager fragmentManager;
    private BCFragmentCard.BCPaymentResultListener paymentResultListener;
    private BCUIPrivaTraBoxCallback privaTraBoxCallback;

    /**
     * Ends the result screen: the box shows the barcode again, which the callback hears as the state
     * change to BARCODE.
     */
    private final Runnable showBarcodeAgain = new Runnable() {
        @Override
        public void run() {
            // The box's own id is the container of its screens, so this finds the screen shown in
            // this box.
            Fragment screen = fragmentManager.findFragmentById(getId());
            try {
                if (screen != null) {
                    // The commit is allowed after the state is saved, so the timer can still end
                    // the screen. The removal may then be missing after a restore.
                    fragmentManager.beginTransaction().remove(screen).commitAllowingStateLoss();
                }
            } catch (IllegalStateException e) {
                if (privaTraBoxCallback != null) {
                    privaTraBoxCallback.onReportCrash(e);
                }
            }
            barcodeLayout.setVisibility(View.VISIBLE);
            notifyStateChanged(PrivaTraBoxState.BARCODE);
        }
    };

    public PrivaTraBox(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The barcode with its number below; the screens are added on top of it and hide it.
        barcodeLayout = new LinearLayout(context);
        barcodeLayout.setOrientation(LinearLayout.VERTICAL);
        barcodeLayout.setGravity(Gravity.CENTER);
        barcodeImageView = new ImageView(context);
        barcodeImageView.setAdjustViewBounds(true);
        barcodeNumberView = new TextView(context);
        barcodeNumberView.setGravity(Gravity.CENTER);
        barcodeNumberView.setTextSize(18);
        // adjustViewBounds keeps the barcode's aspect ratio as it scales to the full width.
        barcodeLayout.addView(barcodeImageView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        barcodeLayout.addView(barcodeNumberView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(barcodeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The box starts with the barcode, which the callback hears as the first state change.
     */
    public void initPrivaTraBox(Context context, FragmentManager fragmentManager,
                                BCFragmentCard.BCPaymentResultListener paymentResultListener,
                                @Nullable BCUIPrivaTraBoxCallback privaTraBoxCallback) {
        // Every show method needs these. Before this call, fragmentManager is null and showing a
        // screen throws.
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.paymentResultListener = paymentResultListener;
        this.privaTraBoxCallback = privaTraBoxCallback;

        notifyStateChanged(PrivaTraBoxState.BARCODE);
    }

    public void showBarcodeNumber(String barcodeNumber, @Nullable BCUICallback callback) {
        barcodeNumberView.setText(barcodeNumber);
    }

    public void showBitmapBarcode(String barcode, Bitmap bitmap) {
        barcodeImageView.setImageBitmap(bitmap);
        // The barcode text becomes the image's content description for accessibility services.
        barcodeImageView.setContentDescription(barcode);
    }

    /**
     * The confirmation screen; the host hears the request too and may confirm through the same
     * callback.
     */
    public void showPayment(int amount, boolean tippingAllowed, @Nullable int[] tippingChoices, String currencySymbol,
                            String currencyCode, String requestedAmountText, BCUIPaymentCallback callback) {
        BCFragmentPayment fragment = new BCFragmentPayment();
        Bundle arguments = new Bundle();
        // The payment screen formats the amount with subtitle and footer as currency code and
        // symbol, shows the title and passes it back as reference.
        arguments.putParcelable("EXTRA_PAYMENT_VALUE_DATA", new BCPaymentValue(amount, null, currencyCode, currencySymbol, requestedAmountText));
        fragment.setArguments(arguments);
        fragment.setUICallback(callback);
        // The screen is shown before the listener hears the request.
        showScreen(PrivaTraBoxState.PAYMENT, fragment);

        if (paymentResultListener != null) {
            paymentResultListener.requestPaymentConfirmation(amount, currencyCode, currencySymbol, requestedAmountText, tippingAllowed, callback);
        }
    }

    /**
     * BlueBuy and M-Commerce pass an ISO currency code in the symbol's place and the merchant as
     * requested amount, so they go on as code and requested amount text.
     */
    public void showPayment(int amount, @Nullable int[] tippingChoices, String currencySymbol, @Nullable String merchantText,
                            String requestedAmount, BCUIPaymentCallback callback) {
        // For example, showPayment(500, null, "EUR", text, "Shop", cb) goes on with tipping off, a
        // null symbol, code "EUR" and text "Shop". merchantText is not passed on.
        showPayment(amount, tippingChoices != null, tippingChoices, null, currencySymbol, requestedAmount, callback);
    }

    public void showPaymentConfirmed() {
        // Only the state changes; the screen shown stays.
        notifyStateChanged(PrivaTraBoxState.PAYMENT_CONFIRMED);
    }

    public void showPaymentInfo(String title, String message, boolean showLoadingSpinner, @Nullable BCUICallback callback) {
        BCFragmentSelection fragment = new BCFragmentSelection();
        Bundle arguments = new Bundle();
        arguments.putString(BCFragmentSelection.EXTRA_SELECTION_TEXT, title);
        arguments.putString(BCFragmentSelection.EXTRA_SELECTION_MACHINE, message);
        fragment.setArguments(arguments);
        fragment.setUICallback(callback);
        showScreen(PrivaTraBoxState.PAYMENT_INFO, fragment);
    }

    public void showPaymentSuccess(BCCard card, String title, int amount, String currencyCode, @Nullable String currencySymbol,
                                   @Nullable String message, boolean playSound, @Nullable BCUICallback callback) {
        showPaymentSuccess(card, title, amount, null, currencyCode, currencySymbol, message, playSound, callback);
    }

    /**
     * The result screen shows the amount and the message, and the tip when one is given.
     */
    public void showPaymentSuccess(BCCard card, String title, int amount, @Nullable String formattedTip, String currencyCode,
                                   @Nullable String currencySymbol, @Nullable String message, boolean playSound,
                                   @Nullable BCUICallback callback) {
        String formattedAmount = new BCUICurrencyFormatter(currencyCode, currencySymbol).formatAmount(amount);
        showPaymentDone(new BCPaymentDone(BCPaymentDone.BCUIState.SUCCESS, title, lines(formattedAmount, message),
                formattedTip, playSound, false), callback);
        // This must come after showPaymentDone, because showScreen cancels any pending return. The
        // five seconds therefore start now.
        postDelayed(showBarcodeAgain, RESULT_DURATION);

        if (paymentResultListener != null) {
            paymentResultListener.paymentDidSucceed(card, amount, currencyCode, currencySymbol, message);
        }
    }

    /**
     * An error that is not the result of a payment.
     */
    public void showPaymentError(BCCard card, BCUIErrorType errorType, String title, String message,
                                 @Nullable String description, boolean playSound, @Nullable BCUICallback callback) {
        // There is no timed return. The screen stays until another screen replaces it.
        showPaymentDone(new BCPaymentDone(BCPaymentDone.BCUIState.ERROR, title, lines(message, description),
                null, playSound, false), callback);

        if (paymentResultListener != null) {
            paymentResultListener.paymentError(title, message, errorType);
        }
    }

    /**
     * An error the user clears by tapping the box; the message is shown only with the
     * explanation.
     */
    public void showPaymentError(BCCard card, BCUIErrorType errorType, @Nullable String description, int iconRes,
                                 String title, String message, boolean playSound, boolean showExplanation,
                                 @Nullable BCUICallback callback, final BCUIErrorCallback errorCallback) {
        showPaymentDone(new BCPaymentDone(BCPaymentDone.BCUIState.ERROR, title, showExplanation ? message : null,
                null, playSound, false), callback);
        // Set after showPaymentDone, because showScreen clears the click listener.
        // setOnClickListener also makes the box clickable again.
        setOnClickListener(view -> errorCallback.onErrorButtonClicked());

        if (paymentResultListener != null) {
            paymentResultListener.paymentError(title, message, errorType);
        }
    }

    /**
     * A failed payment.
     */
    public void showPaymentError(BCCard card, String title, String formattedAmount, @Nullable String message, int amount,
                                 String currencyCode, @Nullable String currencySymbol, @Nullable String details,
                                 boolean playSound, @Nullable BCUICallback callback) {
        showPaymentDone(new BCPaymentDone(BCPaymentDone.BCUIState.ERROR, title, lines(formattedAmount, message),
                null, playSound, false), callback);
        // This must come after showPaymentDone, because showScreen cancels any pending return.
        postDelayed(showBarcodeAgain, RESULT_DURATION);

        if (paymentResultListener != null) {
            paymentResultListener.paymentDidFail(card, amount, currencyCode, currencySymbol, message);
        }
    }

    /**
     * A declined payment. The card passes on what paymentCanceled received, which is the
     * currency code and symbol of the payment.
     */
    public void showPaymentCanceled(String title, int amount, String currencyCode, @Nullable String currencySymbol,
                                    @Nullable String message, @Nullable BCUICallback callback) {
        String formattedAmount = new BCUICurrencyFormatter(currencyCode, currencySymbol).formatAmount(amount);
        showPaymentDone(new BCPaymentDone(BCPaymentDone.BCUIState.CANCELED, title, lines(formattedAmount, message),
                null, false, false), callback);
        // A decline is not reported to the payment result listener.
        postDelayed(showBarcodeAgain, RESULT_DURATION);
    }

    public void showMerchantTokenUpdate(BCMerchantTokenMessage message) {
        showScreen(PrivaTraBoxState.MERCHANT_TOKEN_UPDATE, BCFragmentMerchantTokenUpdate.Companion.createInstance(message));
    }

    /**
     * Success and failure screens beep by themselves; vibration follows the host's setting.
     */
    private void showPaymentDone(BCPaymentDone paymentDone, @Nullable BCUICallback callback) {
        BCFragmentPaymentDone fragment = new BCFragmentPaymentDone();
        Bundle arguments = new Bundle();
        arguments.putParcelable("EXTRA_PAYMENT_DONE_DATA", paymentDone);
        fragment.setArguments(arguments);
        fragment.setUICallback(callback);
        showScreen(PrivaTraBoxState.PAYMENT_DONE, fragment);

        // Declines never vibrate. The context must be a FragmentActivity, or the cast throws
        // ClassCastException.
        if (paymentDone.getState() != BCPaymentDone.BCUIState.CANCELED && BCPaymentScreen.isVibrationEnabled()) {
            new VibrateTask((FragmentActivity) context).execute();
        }
    }

    /**
     * The screen replaces the one shown before in this box and hides the barcode.
     */
    private void showScreen(PrivaTraBoxState state, BCFragmentBase fragment) {
        // Without this, the timer of an earlier result would remove the new screen.
        removeCallbacks(showBarcodeAgain);
        // Clears the tap-to-clear listener of an earlier error screen.
        setOnClickListener(null);
        setClickable(false);
        barcodeLayout.setVisibility(View.GONE);
        try {
            // The box needs an id of its own, because screens are placed into it by that id. The
            // barcode stays hidden even when this commit fails.
            fragmentManager.beginTransaction().replace(getId(), fragment).commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            if (privaTraBoxCallback != null) {
                privaTraBoxCallback.onReportCrash(e);
            }
        }
        // The state is reported even if the commit failed.
        notifyStateChanged(state);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A detached box drops the pending return. The result screen then stays until another
        // screen replaces it.
        removeCallbacks(showBarcodeAgain);
        super.onDetachedFromWindow();
    }

    private void notifyStateChanged(PrivaTraBoxState state) {
        if (privaTraBoxCallback != null) {
            privaTraBoxCallback.onStateChanged(state);
        }
    }

    private static String lines(String first, @Nullable String second) {
        // lines("5,00 €", "Thanks") gives "5,00 €\nThanks". A null or empty second line gives the
        // first alone.
        return TextUtils.isEmpty(second) ? first : first + "\n" + second;
    }
}
