/*
 * Token-manager callback for loaded cards: on success it posts the card update to the screen's
 * handler and asks the screen about the hint overlay; on failure it only logs.
 */
package at.privatra.sdk.ui;

import at.privatra.sdk.token.BCCard;
import at.privatra.sdk.token.BCLog;
import at.privatra.sdk.token.BCTokenException;
import at.privatra.sdk.token.BCTokenManager;

import java.util.List;

/**
 * Receives the cards loaded for the screen and updates it with them, as updateCards does.
 */
class CardsLoadCallback implements BCTokenManager.BCTokenResultCallback<List<BCCard>> {

    private final BCPaymentScreen screen;

    CardsLoadCallback(BCPaymentScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onResult(List<BCCard> cards) {
        screen.handler.post(new UpdateCardsRunnable(screen, cards));
        // Called directly, so it may run before the posted card update.
        screen.showHintOverlay(cards);
    }

    @Override
    public void onError(BCTokenException error) {
        BCLog.e("PAYMENTSCREEN", "Loading the cards failed", error);
    }
}
