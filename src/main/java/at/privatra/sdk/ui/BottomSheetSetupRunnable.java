package at.privatra.sdk.ui;

import android.view.View;

/**
 * Gives the collapsed bottom sheet the space below the cards' tabs, once they are laid out.
 */
class BottomSheetSetupRunnable implements Runnable {

    private final BCPaymentScreen screen;
    private final View view;

    BottomSheetSetupRunnable(BCPaymentScreen screen, View view) {
        this.screen = screen;
        this.view = view;
    }

    @Override
    public void run() {
        // Needs the layout done, or both heights are 0. A view 1920 px high with tabs ending at
        // 600 px gives a peek height of 1320 px.
        screen.bottomSheetBehavior.setPeekHeight(view.getHeight() - screen.cardsTabLayout.getBottom());
        screen.updateBottomSheetHeight();
    }
}
