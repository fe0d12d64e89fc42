/*
 * Shows a full-screen, non-cancelable dialog overlay that highlights a scan area and places a hint
 * with an arrow beside it. A caller builds it through getInstance with the scan rectangle.
 * onCreateDialog sets up the window and onCreateView inflates the layout. onViewCreated then
 * shifts the rectangle by the repository's card top padding, positions the hint below it and hands
 * the rectangle to the overlay view. A tap on the overlay or a pause of the fragment closes it
 * through the overridden dismiss.
 */
package at.privatra.sdk.ui;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import at.privatra.sdk.core.BCDisplayUtil;
import at.privatra.sdk.token.BCTokenException;
import at.privatra.sdk.token.BCTokenManager;
import at.privatra.sdk.ui.business.BCUIIRepository;

public class BCFragmentDialogOverlay extends AppCompatDialogFragment {

    private BCWidgetOverlay overlayView;
    private RelativeLayout contentLayout;
    private TextView hintText;
    private ImageView arrowLeft;
    private ImageView arrowRight;

    /**
     * Rectangle in pixels, set by getInstance. onViewCreated changes its top in place, so the
     * object the caller passed changes too.
     */
    private Rect scanArea;

    /**
     * Stores the passed rectangle as given. It must be non-null before onViewCreated runs, because
     * that method reads and writes its fields.
     */
    public static BCFragmentDialogOverlay getInstance(Rect scanArea) {
        BCFragmentDialogOverlay dialogOverlay = new BCFragmentDialogOverlay();
        dialogOverlay.scanArea = scanArea;
        return dialogOverlay;
    }

    @Override
    public void dismiss() {
        // Skips dismissal when the fragment is not attached. It uses the state-loss variant so
        // closing also works from onPause, after the state may already have been saved.
        if(isAdded()) {
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(AppCompatDialogFragment.STYLE_NORMAL, R.style.PrivaTra_SDK_UI_DialogStyle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        getActivity().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Stays null when getEnvironment throws. Null is neither STAGING nor SANDBOX, so the
        // window is then marked secure.
        BCTokenManager.Environment environment = null;

        try {
            environment = BCTokenManager.Instance.get().getEnvironment();
        } catch (BCTokenException ignore) {}

        // Blocks screenshots and screen recording of the dialog in every environment except
        // STAGING and SANDBOX.
        if(environment != BCTokenManager.Environment.STAGING && environment != BCTokenManager.Environment.SANDBOX) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.privatra_sdk_ui_dialog_overlay, container);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The overlay never outlives a pause, so it has to be shown again after resume.
        dismiss();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Back press and outside touches do not close the dialog; only the tap listener below or a
        // pause does.
        setCancelable(false);
        overlayView = view.findViewById(R.id.privatra_sdk_ui_dialog_overlay_layout);
        contentLayout = view.findViewById(R.id.privatra_sdk_ui_dialog_overlay_content_layout);
        hintText = view.findViewById(R.id.privatra_sdk_ui_dialog_overlay_hint);
        arrowLeft = view.findViewById(R.id.privatra_sdk_ui_dialog_overlay_arrow_left);
        arrowRight = view.findViewById(R.id.privatra_sdk_ui_dialog_overlay_arrow_right);

        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BCFragmentDialogOverlay.this.dismiss();
            }
        });


        // Moves the scan area down by the card top padding minus DPI2PX(16). For a padding of 100
        // and a DPI2PX(16) of 32, top grows by 68.
        if(BCUIIRepository.Companion.getInstance().getCardsTopPadding() != null) {
            int yOffset = BCUIIRepository.Companion.getInstance().getCardsTopPadding() - BCDisplayUtil.DPI2PX(getContext(), 16);
            scanArea.top += yOffset;
        }

        int xOffset = BCDisplayUtil.DPI2PX(getContext(), 26);
        int yOffset = BCDisplayUtil.DPI2PX(getContext(), 38);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The hint starts DPI2PX(38) below the scan area top and is inset by scanArea.left plus
        // DPI2PX(26) on both sides. With a left of 40 and a DPI2PX(26) of 52, both side margins
        // are 92.
        params.setMargins(scanArea.left + xOffset,
                scanArea.top + yOffset, scanArea.left + xOffset, 0);

        contentLayout.setLayoutParams(params);
        contentLayout.requestLayout();

        overlayView.setScanCircle(scanArea);

        // Inserts the bold string, wrapped in b tags, into the hint format. Html.fromHtml turns
        // that markup into bold styling.
        hintText.setText(Html.fromHtml(String.format(getString(R.string.privatra_sdk_ui_card_qr_code_hint), "<b>" + getString(R.string.privatra_sdk_ui_card_qr_code_hint_bold) + "</b>")));

        arrowLeft.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the right arrow's space in the layout.
        arrowRight.setVisibility(View.INVISIBLE);

    }

}
