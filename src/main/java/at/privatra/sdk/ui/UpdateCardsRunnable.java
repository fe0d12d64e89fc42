package at.privatra.sdk.ui;

import at.privatra.sdk.token.BCCard;

import java.util.Collections;
import java.util.List;

/**
 * Puts the cards received from the token manager into the screen's pager, in the order of
 * CardComparator.
 */
class UpdateCardsRunnable implements Runnable {

    private final BCPaymentScreen screen;
    private final List<BCCard> cards;

    UpdateCardsRunnable(BCPaymentScreen screen, List<BCCard> cards) {
        this.screen = screen;
        this.cards = cards;
    }

    @Override
    public void run() {
        // The comparator sorts the wrapped cards, so wrapping has to come first.
        List<BCCardImpl> cardImpls = screen.wrapCards(cards);
        // Sorted before the adapter gets them, so pages appear in CardComparator order.
        Collections.sort(cardImpls, new CardComparator(screen));
        // Added or removed pages change whether the tabs are shown, once the views exist.
        if (screen.cardPagerAdapter.updateCards(cardImpls) && screen.initialized) {
            screen.updateTabLayoutVisibility();
        }
    }
}
