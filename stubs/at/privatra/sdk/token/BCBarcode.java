/*
 * Stand-in for the SDK's token module (at.privatra.sdk.token), not the real module: written for this
 * project from the way its UI calls the module, with only the members the UI uses.
 */
package at.privatra.sdk.token;

/**
 * A payment code issued for one card: the long numeric code drawn as the barcode, the short code a
 * cashier can type instead, the card's portal (menu) URL, and whether the card has unread messages.
 */
public final class BCBarcode {
    private final String cardReference;
    private final String onlineLongCode;
    private final String shortCode;
    private final String portalUrl;
    private boolean unreadMessages;

    BCBarcode(String cardReference, String onlineLongCode, String shortCode, String portalUrl, boolean unreadMessages) {
        this.cardReference = cardReference;
        this.onlineLongCode = onlineLongCode;
        this.shortCode = shortCode;
        this.portalUrl = portalUrl;
        this.unreadMessages = unreadMessages;
    }

    public String getOnlineLongCode() {
        return onlineLongCode;
    }

    public String getShortCode() {
        return shortCode;
    }

    public String getPortalUrl() {
        return portalUrl;
    }

    public boolean showUnreadMessagesBadge() {
        return unreadMessages;
    }

    /** The user has seen the messages: the badge goes and the card's messages count as read. */
    public void hideUnreadMessagesBagde() {
        unreadMessages = false;
        StandInWallet.current().markMessagesRead(cardReference);
    }
}
