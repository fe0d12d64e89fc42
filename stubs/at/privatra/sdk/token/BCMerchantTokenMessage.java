/*
 * Stand-in for the SDK's token module (at.privatra.sdk.token), not the real module: written for this
 * project from the way its UI calls the module, with only the members the UI uses.
 */
package at.privatra.sdk.token;

/** An update of a merchant token bound to a card, with the texts to show for it. */
public final class BCMerchantTokenMessage {
    private final String cardId;
    private final BCMerchantTokenState state;
    private final String headerMessage;
    private final String footerMessage;

    BCMerchantTokenMessage(String cardId, BCMerchantTokenState state, String headerMessage, String footerMessage) {
        this.cardId = cardId;
        this.state = state;
        this.headerMessage = headerMessage;
        this.footerMessage = footerMessage;
    }

    public String getCardId() {
        return cardId;
    }

    public BCMerchantTokenState getState() {
        return state;
    }

    public String getHeaderMessage() {
        return headerMessage;
    }

    public String getFooterMessage() {
        return footerMessage;
    }
}
