/*
 * Runnable that selects the first card of the given list on the screen.
 */
package at.privatra.sdk.ui;

import java.util.List;

/**
 * Selects the only active card for the M-Commerce session.
 */
class ActiveCardSelectRunnable implements Runnable {

    private final BCPaymentScreen screen;
    private final List<BCCardImpl> activeCards;

    ActiveCardSelectRunnable(BCPaymentScreen screen, List<BCCardImpl> activeCards) {
        this.screen = screen;
        this.activeCards = activeCards;
    }

    @Override
    public void run() {
        // An empty list throws IndexOutOfBoundsException when this runs.
        screen.onSelectedCard(activeCards.get(0));
    }
}
