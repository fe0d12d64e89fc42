package at.privatra.sdk.ui;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Fits the bottom sheet and its web view to the sheet once it has expanded or collapsed.
 */
class BottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {

    private final BCPaymentScreen screen;

    BottomSheetCallback(BCPaymentScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        // Only settled states count. Dragging, settling and hiding leave heights alone, so nothing
        // is recomputed during a slide.
        if (newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_COLLAPSED) {
            screen.updateBottomSheetHeight();
            // The new state is passed on so the web view's scrolling can follow it.
            screen.updateWebViewScroll(newState);
        }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
    }
}
