/*
 * Stand-in for the SDK's token module (at.privatra.sdk.token), not the real module: written for this
 * project from the way its UI calls the module, with only the members the UI uses.
 */
package at.privatra.sdk.token;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A payment card in the wallet, read from one entry of "cards" in the stand-in data. Besides what the
 * UI reads, the stand-in backend keeps here the card's offline code, payment limit, unread messages
 * and menu rows (package-private).
 */
public final class BCCard {
    private final String id;
    private final String reference;
    private final String displayName;
    private final String name;
    private final String logoHeaderUrl;
    private final BCCardState state;
    private final Long timeStamp;
    private final String cardMetaData;
    private final BCOverlay overlay;
    private final String onboardingPortalUrl;
    private final boolean blueBuy;
    private final Integer luminance;
    private String menuPortalUrl;

    final String offlineBarcode;
    /** Largest amount in cents (tip included) one payment may have; -1: no limit. */
    final int paymentLimit;
    final JSONArray menuItems;
    int unreadMessages;

    BCCard(JSONObject json, String baseUrl) {
        id = json.optString("id", "");
        reference = json.optString("reference", id);
        displayName = StandInWallet.optText(json, "displayName");
        name = StandInWallet.optText(json, "name");
        logoHeaderUrl = StandInWallet.optText(json, "logoUrl");
        state = StandInWallet.optEnum(json, "state", BCCardState.class, BCCardState.ACTIVE);
        timeStamp = json.optLong("timestamp", 0L);
        cardMetaData = StandInWallet.optText(json, "metadata");
        overlay = overlay(json.optJSONObject("overlay"));
        String onboarding = StandInWallet.optText(json, "onboardingUrl");
        onboardingPortalUrl = onboarding != null ? onboarding : baseUrl + "onboarding?card=" + reference;
        blueBuy = json.optBoolean("blueBuy", false);
        luminance = luminance(StandInWallet.optText(json, "color"));
        offlineBarcode = StandInWallet.optText(json, "offlineBarcode");
        paymentLimit = json.optInt("limit", -1);
        JSONArray menu = json.optJSONArray("menu");
        menuItems = menu != null ? menu : new JSONArray();
        unreadMessages = json.optInt("unreadMessages", 0);
    }

    public String getId() {
        return id;
    }

    /** The backend's reference of the card, used to ask for its barcode and to remove it. */
    public String getReference() {
        return reference;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Name of the issuer (bank) of the card. */
    public String getName() {
        return name;
    }

    public String getLogoHeaderUrl() {
        return logoHeaderUrl;
    }

    public BCCardState getState() {
        return state;
    }

    public boolean isActive() {
        return state == BCCardState.ACTIVE;
    }

    /** When the card was added, in epoch milliseconds. */
    public Long getTimeStamp() {
        return timeStamp;
    }

    /** The card's metadata as a JSON text, handed to web pages; null when there is none. */
    public String getCardMetaData() {
        return cardMetaData;
    }

    public BCOverlay getOverlay() {
        return overlay;
    }

    public String getOnboardingPortalUrl() {
        return onboardingPortalUrl;
    }

    /** Whether the card may pay at vending machines (BlueBuy). */
    public boolean isBlueBuy() {
        return blueBuy;
    }

    /** Brightness 0-255 of the card's colour, null when the card has none. */
    public Integer getLuminance() {
        return luminance;
    }

    public void setMenuPortalUrl(String menuPortalUrl) {
        this.menuPortalUrl = menuPortalUrl;
    }

    private static BCOverlay overlay(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new BCOverlay(StandInWallet.optText(json, "title"), StandInWallet.optText(json, "body"),
                StandInWallet.optEnum(json, "displayStrategy", BCOverlayDisplayStrategy.class, BCOverlayDisplayStrategy.IMMEDIATE),
                json.optLong("delay", 0L),
                StandInWallet.optEnum(json, "type", BCOverlayType.class, null),
                button(json.optJSONObject("primaryButton")), button(json.optJSONObject("secondaryButton")));
    }

    private static BCOverlayButton button(JSONObject json) {
        if (json == null) {
            return null;
        }
        return new BCOverlayButton(StandInWallet.optText(json, "label"),
                StandInWallet.optEnum(json, "action", BCOverlayAction.class, null),
                StandInWallet.optText(json, "url"),
                StandInWallet.optEnum(json, "target", BCOverlayTarget.class, null));
    }

    /** Luma of "#RRGGBB" (or "#AARRGGBB") with the weights 0.299, 0.587, 0.114. */
    private static Integer luminance(String color) {
        if (color == null || !color.startsWith("#") || (color.length() != 7 && color.length() != 9)) {
            return null;
        }
        try {
            int rgb = (int) Long.parseLong(color.substring(color.length() - 6), 16);
            int r = (rgb >> 16) & 0xFF;
            int g = (rgb >> 8) & 0xFF;
            int b = rgb & 0xFF;
            return (299 * r + 587 * g + 114 * b) / 1000;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
