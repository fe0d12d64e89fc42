package at.privatra.sdk.ui;

import at.privatra.sdk.token.BCCard;
import at.privatra.sdk.token.BCCardMenu;

/**
 * Ends the progress and shows the menu loaded for a card (null for the default card).
 */
class CardMenuRunnable implements Runnable {

    private final BCPaymentScreen screen;
    private final BCCardMenu menu;
    private final BCCard card;

    CardMenuRunnable(BCPaymentScreen screen, BCCardMenu menu, BCCard card) {
        this.screen = screen;
        this.menu = menu;
        this.card = card;
    }

    @Override
    public void run() {
        // The progress ends even when no listener is set to show the menu.
        screen.showProgress(false);
        if (screen.cardsViewListener != null) {
            // A null card, the default card, is passed on as a null id.
            screen.cardsViewListener.showCardMenu(menu, card == null ? null : card.getId());
        }
    }
}
