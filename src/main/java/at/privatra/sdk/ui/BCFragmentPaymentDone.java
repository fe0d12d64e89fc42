/*
 * Shows the result of a payment: icon, title, message, an optional tipping line, a green or red
 * background and an optional beep. The result comes from the "EXTRA_PAYMENT_DONE_DATA" argument. A
 * SUCCESS state takes the success branch and every other state takes the failure branch. After
 * either branch, or with no result at all, the title and message text sizes are adjusted together.
 */
package at.privatra.sdk.ui;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import at.privatra.sdk.ui.presentation.util.BCUITextSizeUtil;

import java.util.Locale;

public class BCFragmentPaymentDone extends BCFragmentBase {

    protected TextView mTitleTextView;
    protected TextView mMessageTextView;
    protected TextView mTippingTextView;
    protected ImageView mIconImageView;
    protected ImageView mBgBefore;
    protected ImageView mBgAfter;

    private BCPaymentDone paymentDone;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.privatra_sdk_ui_fragment_payment_done, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(getArguments() != null) {
            // Stays null without arguments, and the views then keep their layout defaults.
            paymentDone = getArguments().getParcelable("EXTRA_PAYMENT_DONE_DATA");
        }

        // getView() returns the view passed into this method, since onCreateView has already
        // returned it.
        mTitleTextView = getView().findViewById(R.id.title);
        mMessageTextView = getView().findViewById(R.id.message);
        mTippingTextView = getView().findViewById(R.id.tipping);
        mIconImageView = getView().findViewById(R.id.icon);
        mBgBefore = getView().findViewById(R.id.fragment_payment_done_background_pre_animation);
        mBgAfter = getView().findViewById(R.id.fragment_payment_done_background_post_animation);

        View bgContainer = getView().findViewById(R.id.container);

        if(paymentDone != null) {
            if (paymentDone.getState() == BCPaymentDone.BCUIState.SUCCESS) {
                mIconImageView.setImageResource(R.drawable.privatra_sdk_ui_transaction_success);
                mTitleTextView.setText(paymentDone.getPaymentId());
                mMessageTextView.setText(paymentDone.getMessage());
                // Fills the receipt into the tipping format using the device locale. The next line
                // hides the tipping line when the receipt is null.
                mTippingTextView.setText(String.format(Locale.getDefault(), getString(R.string.privatra_sdk_ui_payment_done_tipping), paymentDone.getReceipt()));
                mTippingTextView.setVisibility((paymentDone.getReceipt() == null) ? View.GONE : View.VISIBLE);
                bgContainer.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.blue_code_green));

                // The success beep plays only when isShowReceipt is true. Any exception from the
                // player is swallowed, so a sound problem does not stop the result screen.
                if(paymentDone.isShowReceipt()) {
                    try {
                        BCUtilMediaPlayer mediaPlayer = new BCUtilMediaPlayer(getContext());
                        mediaPlayer.playSound("sounds/Blue_Code_Beep_YES.wav");
                    } catch (Exception e) {}
                }

            } else {
                mIconImageView.setImageResource(R.drawable.privatra_sdk_ui_transaction_failure);
                mTitleTextView.setText(paymentDone.getPaymentId());
                mMessageTextView.setText(paymentDone.getMessage());
                mTippingTextView.setVisibility(View.GONE);
                bgContainer.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.blue_code_red));

                // Failures beep too, but a CANCELED state stays silent even when isShowReceipt is
                // true.
                if(paymentDone.getState() != BCPaymentDone.BCUIState.CANCELED && paymentDone.isShowReceipt()) {
                    try {
                        BCUtilMediaPlayer mediaPlayer = new BCUtilMediaPlayer(getContext());
                        mediaPlayer.playSound("sounds/Blue_Code_Beep_NO.wav");
                    } catch (Exception e) {}
                }
            }
        }

        // Runs after the texts are set, so both views are sized with their final content.
        BCUITextSizeUtil textSizeUtil = new BCUITextSizeUtil(mTitleTextView, mMessageTextView);
        textSizeUtil.updateTextSize();
    }

    /**
     * Left empty because this screen sends nothing back; a callback passed here is dropped.
     */
    @Override
    public void setUICallback(PrivaTraBox.BCUICallback callback) {
    }

    /**
     * Returns the wrapped drawable with the tint list applied. Callers must use the returned
     * drawable, because the tint is set on the wrapper.
     */
    public Drawable tintDrawable(Drawable drawable, ColorStateList colors)
    {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);

        return wrappedDrawable;
    }
}
