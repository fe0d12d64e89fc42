package at.privatra.sdk.ui;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Expands the shown bottom sheet when the user swipes up on the screen.
 */
class GestureCallback implements BCUtilSimpleGestureFilter.SimpleGestureListener {

    private final BCPaymentScreen screen;

    GestureCallback(BCPaymentScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onSwipeUp() {
        // A disabled container means no sheet is shown, so the swipe does nothing.
        if (screen.bottomSheetContainer.isEnabled()) {
            screen.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
