/*
 * Shows a payment amount with a swipe-to-approve control and reports approval to a callback. The
 * amount data comes from the "EXTRA_PAYMENT_VALUE_DATA" argument read in onViewCreated. The
 * callback is given through setUICallback, and a swipe reports only when that callback has been
 * set.
 */
package at.privatra.sdk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import at.privatra.sdk.ui.libraries.com.ebanx.Lib__OnStateChangeListener;
import at.privatra.sdk.ui.libraries.com.ebanx.Lib__SwipeButton;
import at.privatra.sdk.ui.presentation.util.BCUICurrencyFormatter;

public class BCFragmentPayment extends BCFragmentBase {

    private Lib__SwipeButton swipeButton;
    private TextView titleView;
    private TextView messageView;

    private BCPaymentValue paymentValue;

    private PrivaTraBox.BCUIPaymentCallback paymentCallback;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.privatra_sdk_ui_fragment_payment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(getArguments() != null) {
            // Without arguments paymentValue stays null, and the lines below read it directly.
            paymentValue = getArguments().getParcelable("EXTRA_PAYMENT_VALUE_DATA");
        }

        titleView = view.findViewById(R.id.title);
        messageView = view.findViewById(R.id.message);
        swipeButton = view.findViewById(R.id.approve);

        titleView.setText(paymentValue.getTitle());
        // The formatter is built from the subtitle and footer, and the message shows the value as
        // formatted by it.
        messageView.setText(new BCUICurrencyFormatter(paymentValue.getSubtitle(), paymentValue.getFooter()).formatAmount(paymentValue.getValue()));

        swipeButton.setOnStateChangeListener(new Lib__OnStateChangeListener() {
            @Override
            public void onStateChange(boolean active) {
                // Reacts only to the active state. A swipe back to inactive, or a swipe before
                // setUICallback was called, sends nothing.
                if(active && paymentCallback != null) {
                    paymentCallback.paymentAuthorized(paymentValue.getValue(), 0, paymentValue.getSubtitle(), paymentValue.getFooter(), paymentValue.getTitle());
                }
            }
        });
    }

    /**
     * Can be called before or after the view exists, since the swipe listener reads the field only
     * at swipe time.
     */
    public void setUICallback(PrivaTraBox.BCUIPaymentCallback paymentCallback) {
        this.paymentCallback = paymentCallback;
    }
}
