/*
 * Implements a PIN number pad view that moves through three states: SETUP, CONFIRM and VERIFY.
 * Each digit press adds one entry to enteredCodes and one bubble to the bubble view. Once the
 * count reaches pinLength, the current state decides the outcome: SETUP stores the pin and moves
 * to CONFIRM; CONFIRM compares against the stored pin and either reports it through onSetupPin or
 * returns to SETUP; VERIFY passes it to onEnteredPin. The owner drives the pad through setupPin or
 * enterPin, setNumberOfCodePoints, showFingerprintButton and showWrongPin. updateTitleAndTerms and
 * updateSetupButtons rebuild texts and button visibility from the shared state and enterPinMode
 * fields.
 */
package at.privatra.sdk.ui;

import android.content.Context;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.TextViewCompat;

import at.privatra.sdk.core.BCDisplayUtil;

import java.util.Arrays;
import java.util.LinkedList;

class PrivaTraNumberPadImpl extends RelativeLayout {
    /**
     * Kept so that click handlers and text updates can resolve string resources after
     * construction.
     */
    private Context context;

    private TextView titleView;
    private TextView termsView;
    private TextView descriptionView;
    private BCNumberPadBubblesView bubblesView;
    private LinearLayout bubbleContainer;

    /**
     * Created in initViews with the no-argument constructor, so it posts to the looper of the
     * thread that built the view. It is used to run the delayed step after a confirmation
     * mismatch.
     */
    protected Handler mUiHandler;

    /**
     * Starts unset and is assigned only by setupPin, enterPin and the digit handler. setupPin or
     * enterPin must run before a full pin is entered, because the digit handler and
     * updateTitleAndTerms both switch on this value.
     */
    private BCNumberPadState state;

    /**
     * Holds one byte array per accepted digit press, in press order. The delete button removes
     * entries from the end, and toPinBytes flattens the list into the pin.
     */
    private LinkedList<byte[]> enteredCodes;

    /**
     * Read by updateTitleAndTerms only in VERIFY, where its ordinal selects the title and
     * description. enterPin sets it, and showWrongPin overwrites it with ENTER_PIN_MODE_WRONG.
     */
    private PrivaTraNumberPad.BCNumberPadEnterPinMode enterPinMode;

    private AppCompatButton digitsButton;
    private AppCompatButton forgotPinButton;
    private BCNumberPadButton deleteButton;
    private BCNumberPadButton fingerprintButton;

    /**
     * Target pin length. initViews sets it to DIGITS_4, and a pin is complete when enteredCodes
     * reaches its value.
     */
    private PrivaTraNumberPad.BCNumberPadPinLength pinLength;

    PrivaTraNumberPad.BCNumberPadCallback callback;

    /**
     * Holds the pin typed in SETUP until the CONFIRM entry is compared with it. It is set back to
     * null after both a match and a mismatch.
     */
    private byte[] savedPin;

    /**
     * {@inheritDoc}
     */
    public PrivaTraNumberPadImpl(Context context) {
        this(context, null);
    }

    /**
     * {@inheritDoc}
     */
    public PrivaTraNumberPadImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * {@inheritDoc}
     */
    public PrivaTraNumberPadImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Sets number of pin points to enter, if not set 4 pin points will be used by default.
     *
     * @param pinPoints Number of pin points to enter.
     */
    protected void setNumberOfCodePoints(PrivaTraNumberPad.BCNumberPadPinLength pinPoints) {
        pinLength = pinPoints;
        // The bubble view receives the same length, so its bubble count matches the completion
        // check in the digit handler.
        bubblesView.setNumberOfCodePoints(pinPoints.getValue());

        // The digits button always names the other length, so a user on 4 digits sees the 6-digit
        // option and vice versa.
        if (pinPoints == PrivaTraNumberPad.BCNumberPadPinLength.DIGITS_4) {
            digitsButton.setText(context.getString(R.string.privatra_sdk_ui_numberpad_digits_6));
        } else if (pinPoints == PrivaTraNumberPad.BCNumberPadPinLength.DIGITS_6) {
            digitsButton.setText(context.getString(R.string.privatra_sdk_ui_numberpad_digits_4));
        }

        updateDeleteButton();
    }

    /**
     * Sets the callback notified about pin entry and button clicks.
     *
     * @param numberPadCallback Callback to notify.
     */
    protected void setNumberPadCallback(PrivaTraNumberPad.BCNumberPadCallback numberPadCallback) {
        callback = numberPadCallback;
    }

    /**
     * Used to allow user to setup the pin.
     */
    protected void setupPin() {
        // Clearing first means a restarted setup never carries over digits from an earlier entry.
        clearEntry();
        state = BCNumberPadState.SETUP;
        updateTitleAndTerms();
        updateSetupButtons();

        // INVISIBLE rather than GONE keeps the button's slot, so the pad layout does not shift
        // during setup.
        fingerprintButton.setVisibility(INVISIBLE);
    }

    /**
     * Used to allow user to enter current pin for verification.
     * Will display appropriate text information referring to specified mode.
     *
     * @param mode Mode for `enterPin`.
     */
    protected void enterPin(PrivaTraNumberPad.BCNumberPadEnterPinMode mode) {
        enterPinMode = mode;
        clearEntry();
        state = BCNumberPadState.VERIFY;
        termsView.setVisibility(VISIBLE);
        updateTitleAndTerms();
        updateSetupButtons();

        // A GONE button is turned into INVISIBLE so it reserves space again. A button that is
        // already VISIBLE keeps its state.
        if (fingerprintButton.getVisibility() == View.GONE) {
            fingerprintButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * Shows or hides fingerprint button according to showFingerPrint value.
     *
     * @param showFingerPrint `true` in order to show fingerprint button. `false` otherwise.
     */
    protected void showFingerprintButton(boolean showFingerPrint) {
        // The fingerprint button can appear only while verifying; in SETUP or CONFIRM it stays
        // hidden even when showFingerPrint is true.
        if (state == BCNumberPadState.VERIFY) {
            fingerprintButton.setVisibility(showFingerPrint ? VISIBLE : INVISIBLE);
        } else {
            fingerprintButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * Shakes the number pad, clears the entry and shows the wrong pin text.
     */
    protected void showWrongPin() {
        // Calls outside VERIFY are ignored. Inside VERIFY the pad shakes, the partial entry is
        // cleared, and the red wrong-pin title with its retry description is shown.
        if (state == BCNumberPadState.VERIFY) {
            Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.privatra_sdk_ui_anim_shake);
            startAnimation(shake);
            clearEntry();
            enterPinMode = PrivaTraNumberPad.BCNumberPadEnterPinMode.ENTER_PIN_MODE_WRONG;
            updateTitleAndTerms();
        }
    }

    /**
     * Converts LinkedList entries to byte array.
     *
     * @param codes code points entered
     * @return byte array with all codes entered
     */
    private byte[] toPinBytes(LinkedList<byte[]> codes) {
        // Each entry is the byte form of a one-character digit string, and only its first byte is
        // kept. Four presses therefore give a four-byte pin, with one byte per press in press
        // order.
        byte[] pin = new byte[codes.size()];
        for (int i = 0; i < codes.size(); ++i) {
            pin[i] = codes.get(i)[0];
        }
        return pin;
    }

    /**
     * Initializes all views.
     */
    private void initViews() {
        // enteredCodes must exist before any view lookup because updateDeleteButton, called below,
        // reads its size.
        mUiHandler = new Handler();

        enteredCodes = new LinkedList<>();

        RelativeLayout.inflate(context, R.layout.privatra_sdk_ui_view_numberpad, this);

        bubblesView = findViewById(R.id.view_numberpad_pin_code_bubbles);

        // The icon is hidden when BCDisplayUtil reports a display height below 1720, which leaves
        // more room for the pad.
        findViewById(R.id.view_numberpad_icon).setVisibility(
                BCDisplayUtil.getDisplayHeight(context) < 1720 ? GONE : VISIBLE);

        titleView = findViewById(R.id.view_numberpad_title);
        descriptionView = findViewById(R.id.view_numberpad_title_description);
        termsView = findViewById(R.id.view_numberpad_terms_text);
        bubbleContainer = findViewById(R.id.view_keyboard_bubble_container);

        digitsButton = findViewById(R.id.view_numberpad_pin_code_button_digits);
        digitsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current label decides the switch: a label naming 4 digits switches to
                // DIGITS_4. setNumberOfCodePoints already relabels the button, and clearEntry then
                // drops any digits typed under the old length.
                if (digitsButton.getText().equals(context.getString(R.string.privatra_sdk_ui_numberpad_digits_4))) {
                    setNumberOfCodePoints(PrivaTraNumberPad.BCNumberPadPinLength.DIGITS_4);
                    digitsButton.setText(context.getString(R.string.privatra_sdk_ui_numberpad_digits_6));
                } else {
                    setNumberOfCodePoints(PrivaTraNumberPad.BCNumberPadPinLength.DIGITS_6);
                    digitsButton.setText(context.getString(R.string.privatra_sdk_ui_numberpad_digits_4));
                }
                clearEntry();
            }
        });

        forgotPinButton = findViewById(R.id.view_numberpad_pin_code_button_forgot_pin);
        forgotPinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forgot-pin URL comes from a string resource and is handed to the callback to
                // open; with no callback the click does nothing.
                if (callback != null) {
                    callback.showUrl(context.getString(R.string.privatra_sdk_ui_numberpad_forgot_pin_url));
                }
            }
        });

        deleteButton = findViewById(R.id.view_numberpad_pin_code_button_delete);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bubble is removed on every click, but an entry is removed only when one
                // exists. The button is hidden again once the list becomes empty.
                bubblesView.removeBubble();
                if (!enteredCodes.isEmpty()) {
                    enteredCodes.removeLast();
                }
                updateDeleteButton();
            }
        });

        fingerprintButton = findViewById(R.id.view_numberpad_pin_code_button_fingerprint);
        fingerprintButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onFingerprintClicked();
                }
            }
        });

        // initialize numbers
        for (final BCNumberPadButtonType buttonType : BCNumberPadButtonType.values()) {
            // Each enum constant maps to one button in the inflated layout. Its label and its
            // entered value are the same digit string.
            AppCompatButton padButton = findViewById(buttonType.getId());
            padButton.setText(buttonType.getValue());
            padButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean codeEntered = false;

                    if (buttonType.getValue() != null) {
                        // The digit is recorded only when the bubble view accepts another bubble,
                        // so enteredCodes cannot outgrow the bubbles shown.
                        if (bubblesView.addBubble()) {
                            enteredCodes.add(buttonType.getValue().getBytes());
                            codeEntered = true;
                        }
                    }

                    if (codeEntered) {
                        // The check uses equality, so the state switch runs once, on the press
                        // that completes the pin.
                        if (enteredCodes.size() == pinLength.getValue()) {
                            switch (state) {
                                case SETUP: {
                                    // The first entry is kept in savedPin, and the pad is cleared
                                    // so the same length can be typed again for confirmation.
                                    savedPin = toPinBytes(enteredCodes);
                                    state = BCNumberPadState.CONFIRM;
                                    updateSetupButtons();
                                    clearEntry();
                                    updateTitleAndTerms();
                                    break;
                                }
                                case CONFIRM: {
                                    boolean pinConfirmed = true;
                                    // Arrays.equals compares length and every byte. For example,
                                    // typing 1234 and then 1243 is a mismatch, and the pad returns
                                    // to SETUP.
                                    if (!Arrays.equals(toPinBytes(enteredCodes), savedPin)) {
                                        // go back to SETUP
                                        state = BCNumberPadState.SETUP;
                                        updateSetupButtons();

                                        savedPin = null;
                                        clearEntry();

                                        TextViewCompat.setTextAppearance(titleView,
                                                R.style.TextAppearance_Privatra_SDK_UI_Medium_18_Red);
                                        titleView.setText(R.string.privatra_sdk_ui_numberpad_enter_pin_wrong);
                                        descriptionView.setVisibility(VISIBLE);
                                        // After 2000 milliseconds the runnable receives this view.
                                        // In the meantime the red title and description stay
                                        // visible over the SETUP state.
                                        mUiHandler.postDelayed(new ConfirmMismatchRunnable(PrivaTraNumberPadImpl.this), 2000);

                                        pinConfirmed = false;
                                    }
                                    if (pinConfirmed) {
                                        // On a match the state stays CONFIRM and the entry is not
                                        // cleared. The terms text is rebuilt with
                                        // SetupTermsLinkListener before the pin is reported.
                                        savedPin = null;

                                        // update terms text
                                        termsView.setMovementMethod(LinkMovementMethod.getInstance());
                                        BCUtilText.setTextViewHTML(
                                                termsView,
                                                context.getText(R.string.privatra_sdk_ui_numberpad_terms_post_setup),
                                                new SetupTermsLinkListener(PrivaTraNumberPadImpl.this));

                                        if (callback != null) {
                                            // A fresh byte array is built from enteredCodes for
                                            // the callback.
                                            callback.onSetupPin(toPinBytes(enteredCodes));
                                        }
                                    }
                                    break;
                                }
                                case VERIFY: {
                                    if (callback != null) {
                                        // The entry is left in place. showWrongPin clears it if
                                        // the owner rejects the pin.
                                        callback.onEnteredPin(toPinBytes(enteredCodes));
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    updateDeleteButton();
                }
            });
        }

        // Set after the buttons are wired and before the first updateDeleteButton, so a pin is 4
        // digits until setNumberOfCodePoints changes it.
        pinLength = PrivaTraNumberPad.BCNumberPadPinLength.DIGITS_4;
        updateDeleteButton();

        bubbleContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the sizing runs only once, after the first
                // layout gives the container a real height.
                bubbleContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // assume that pin pad button height will determine the button widths
                int padButtonSize = bubbleContainer.getHeight()
                        - (3 * getResources().getDimensionPixelSize(R.dimen.privatra_sdk_ui_pin_pad_button_margin));
                padButtonSize /= 4;

                int outSize = getResources().getDimensionPixelSize(R.dimen.privatra_sdk_ui_pin_pad_bubble_radius);
                // scale is the ratio of the available button size to the default one. The vertical
                // bubble margin is scaled by the same ratio.
                float scale = (float) padButtonSize / (float) outSize;
                int bubbleMargin = (int) (getResources()
                        .getDimensionPixelSize(R.dimen.privatra_sdk_ui_numberpad_bubble_view_vertical_margin) * scale);

                ViewGroup.MarginLayoutParams bubblesParams =
                        (ViewGroup.MarginLayoutParams) bubblesView.getLayoutParams();
                bubblesParams.setMargins(0, bubbleMargin, 0, bubbleMargin);
                bubblesView.requestLayout();

                // The space saved on the bubble margins is shared out to the buttons. With the
                // example, delta is 13 and padButtonSize grows by 26 / 4 = 6, to 141.
                int delta = getResources().getDimensionPixelSize(R.dimen.privatra_sdk_ui_numberpad_bubble_view_vertical_margin)
                        - bubbleMargin;
                padButtonSize += (2 * delta) / 4;

                int textSize = (int) getResources().getDimension(R.dimen.privatra_sdk_ui_numberpad_button_text_size);

                // Sizes larger than outSize are clamped to it and keep the default text size.
                // Smaller sizes shrink the text by an integer percentage: 100 * 141 / 200 = 70, so
                // a text size of 30 becomes 21.
                if (padButtonSize > outSize) {
                    padButtonSize = outSize;
                } else {
                    textSize = textSize * (100 * padButtonSize / outSize) / 100;
                }

                // don't do anything for default size
                if (padButtonSize != outSize) {
                    // update all buttons
                    ViewGroup.LayoutParams fingerprintParams = fingerprintButton.getLayoutParams();
                    // The fingerprint and delete buttons get the same square size as the digits,
                    // but their text size is not changed.
                    fingerprintParams.width = padButtonSize;
                    fingerprintParams.height = padButtonSize;
                    fingerprintButton.setLayoutParams(fingerprintParams);

                    ViewGroup.LayoutParams deleteParams = deleteButton.getLayoutParams();
                    deleteParams.width = padButtonSize;
                    deleteParams.height = padButtonSize;
                    deleteButton.setLayoutParams(deleteParams);

                    for (BCNumberPadButtonType buttonType : BCNumberPadButtonType.values()) {
                        AppCompatButton padButton = findViewById(buttonType.getId());
                        ViewGroup.LayoutParams padButtonParams = padButton.getLayoutParams();
                        padButtonParams.width = padButtonSize;
                        padButtonParams.height = padButtonSize;
                        padButton.setLayoutParams(padButtonParams);
                        // The text size is set in pixels because it was read from a pixel
                        // dimension above.
                        padButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    }
                }
            }
        });
    }

    /**
     * Updates delete button.
     */
    private void updateDeleteButton() {
        // Called after every change to enteredCodes, so the delete button is visible exactly when
        // there is something to delete.
        if (enteredCodes.size() > 0) {
            deleteButton.setVisibility(VISIBLE);
        } else {
            deleteButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * Updates digits and forgot pin button in order to show or hide them on enter pin screen.
     */
    private void updateSetupButtons() {
        // The digits button uses INVISIBLE and keeps its space. The forgot-pin button uses GONE
        // outside VERIFY and gives its space up.
        digitsButton.setVisibility(state == BCNumberPadState.SETUP ? VISIBLE : INVISIBLE);
        forgotPinButton.setVisibility(state == BCNumberPadState.VERIFY ? VISIBLE : View.GONE);
    }

    /**
     * Updates title and terms text for number pad.
     */
    final void updateTitleAndTerms() {
        // The description is reset to hidden, with the default retry text, on every call. Each
        // branch below starts from that and only some modes show it or replace its text.
        descriptionView.setVisibility(INVISIBLE);
        descriptionView.setText(R.string.privatra_sdk_ui_numberpad_enter_pin_wrong_retry);

        switch (state) {
            case CONFIRM:
                TextViewCompat.setTextAppearance(titleView, R.style.TextAppearance_Privatra_SDK_UI_Medium_18);
                titleView.setText(R.string.privatra_sdk_ui_numberpad_confirm_pin);
                // All three states install the same terms text with a listener that forwards any
                // link click to onShowTermsClicked. A successful confirmation later replaces it
                // with SetupTermsLinkListener.
                termsView.setMovementMethod(LinkMovementMethod.getInstance());
                BCUtilText.setTextViewHTML(
                        termsView,
                        context.getText(R.string.privatra_sdk_ui_numberpad_terms_post_setup),
                        new BCUtilText.BCTextLinkClickListener() {
                            @Override
                            public void onTextLinkClicked(View view, String url) {
                                if (callback != null) {
                                    callback.onShowTermsClicked();
                                }
                            }
                        });
                break;
            case SETUP:
                TextViewCompat.setTextAppearance(titleView, R.style.TextAppearance_Privatra_SDK_UI_Medium_18);
                titleView.setText(R.string.privatra_sdk_ui_numberpad_setup_pin);
                termsView.setMovementMethod(LinkMovementMethod.getInstance());
                BCUtilText.setTextViewHTML(
                        termsView,
                        context.getText(R.string.privatra_sdk_ui_numberpad_terms_post_setup),
                        new BCUtilText.BCTextLinkClickListener() {
                            @Override
                            public void onTextLinkClicked(View view, String url) {
                                if (callback != null) {
                                    callback.onShowTermsClicked();
                                }
                            }
                        });
                break;
            case VERIFY:
                termsView.setMovementMethod(LinkMovementMethod.getInstance());
                BCUtilText.setTextViewHTML(
                        termsView,
                        context.getText(R.string.privatra_sdk_ui_numberpad_terms_post_setup),
                        new BCUtilText.BCTextLinkClickListener() {
                            @Override
                            public void onTextLinkClicked(View view, String url) {
                                if (callback != null) {
                                    callback.onShowTermsClicked();
                                }
                            }
                        });
                // modes in declaration order of BCNumberPadEnterPinMode
                switch (enterPinMode.ordinal()) {
                    // Ordinals 0 and 1 show plain titles. Ordinals 2 to 5 use the red style and
                    // show the description, and ordinals 3 and 4 also replace its text. Any other
                    // ordinal leaves the title unchanged.
                    case 0:
                        TextViewCompat.setTextAppearance(titleView, R.style.TextAppearance_Privatra_SDK_UI_Medium_18);
                        titleView.setText(R.string.privatra_sdk_ui_numberpad_enter_pin_old);
                        break;
                    case 1:
                        TextViewCompat.setTextAppearance(titleView, R.style.TextAppearance_Privatra_SDK_UI_Medium_18);
                        titleView.setText(R.string.privatra_sdk_ui_numberpad_enter_pin_current);
                        break;
                    case 2:
                        TextViewCompat.setTextAppearance(titleView, R.style.TextAppearance_Privatra_SDK_UI_Medium_18_Red);
                        titleView.setText(R.string.privatra_sdk_ui_numberpad_enter_pin_wrong);
                        descriptionView.setVisibility(VISIBLE);
                        break;
                    case 3:
                        TextViewCompat.setTextAppearance(titleView, R.style.TextAppearance_Privatra_SDK_UI_Medium_18_Red);
                        titleView.setText(R.string.privatra_sdk_ui_numberpad_enter_pin_wrong_second_last_try);
                        descriptionView.setText(R.string.privatra_sdk_ui_numberpad_enter_pin_wrong_second_last_retry);
                        descriptionView.setVisibility(VISIBLE);
                        break;
                    case 4:
                        TextViewCompat.setTextAppearance(titleView, R.style.TextAppearance_Privatra_SDK_UI_Medium_18_Red);
                        titleView.setText(R.string.privatra_sdk_ui_numberpad_enter_pin_wrong_last_try);
                        descriptionView.setText(R.string.privatra_sdk_ui_numberpad_enter_pin_wrong_last_retry);
                        descriptionView.setVisibility(VISIBLE);
                        break;
                    case 5:
                        TextViewCompat.setTextAppearance(titleView, R.style.TextAppearance_Privatra_SDK_UI_Medium_18_Red);
                        titleView.setText(R.string.privatra_sdk_ui_numberpad_enter_pin_barcode_expired);
                        descriptionView.setVisibility(VISIBLE);
                        break;
                }
                break;
        }
    }

    /**
     * Clear current entry.
     */
    private void clearEntry() {
        // Clears the stored digits and the bubbles together and refreshes the delete button, so
        // the list, the bubbles and the button never disagree after a reset.
        enteredCodes.clear();
        bubblesView.clearBubbles();
        updateDeleteButton();
    }

    /**
     * State enum for the number pad.
     */
    protected enum BCNumberPadState {
        /**
         * SETUP becomes CONFIRM when the first full entry is stored. CONFIRM returns to SETUP on a
         * mismatch. VERIFY is entered only through enterPin.
         */
        SETUP,
        CONFIRM,
        VERIFY
    }

    /**
     * Digit buttons with their view ids and values.
     */
    protected enum BCNumberPadButtonType {
        /**
         * initViews iterates these constants twice: once to wire the labels and click handlers,
         * and once to resize every digit button after layout.
         */
        PIN_CODE_BUTTON_1(R.id.view_numberpad_pin_code_button_1, "1"),
        PIN_CODE_BUTTON_2(R.id.view_numberpad_pin_code_button_2, "2"),
        PIN_CODE_BUTTON_3(R.id.view_numberpad_pin_code_button_3, "3"),
        PIN_CODE_BUTTON_4(R.id.view_numberpad_pin_code_button_4, "4"),
        PIN_CODE_BUTTON_5(R.id.view_numberpad_pin_code_button_5, "5"),
        PIN_CODE_BUTTON_6(R.id.view_numberpad_pin_code_button_6, "6"),
        PIN_CODE_BUTTON_7(R.id.view_numberpad_pin_code_button_7, "7"),
        PIN_CODE_BUTTON_8(R.id.view_numberpad_pin_code_button_8, "8"),
        PIN_CODE_BUTTON_9(R.id.view_numberpad_pin_code_button_9, "9"),
        PIN_CODE_BUTTON_0(R.id.view_numberpad_pin_code_button_0, "0");

        private int buttonId;
        private String buttonValue;

        BCNumberPadButtonType(int buttonId, String buttonValue) {
            this.buttonId = buttonId;
            this.buttonValue = buttonValue;
        }

        public int getId() {
            return buttonId;
        }

        public String getValue() {
            return buttonValue;
        }
    }
}
