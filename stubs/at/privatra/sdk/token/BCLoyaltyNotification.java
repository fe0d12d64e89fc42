/*
 * Stand-in for the SDK's token module (at.privatra.sdk.token), not the real module: written for this
 * project from the way its UI calls the module, with only the members the UI uses.
 */
package at.privatra.sdk.token;

/** The loyalty banner shown above the cards. Colours are "#RRGGBB" strings. */
public final class BCLoyaltyNotification {
    private final String message;
    private final String backgroundColor;
    private final String fontColor;
    private final String iconUrl;
    private final String iconData;
    private final String url;
    private final Long validUntil;

    BCLoyaltyNotification(String message, String backgroundColor, String fontColor, String iconUrl, String iconData,
                          String url, Long validUntil) {
        this.message = message;
        this.backgroundColor = backgroundColor;
        this.fontColor = fontColor;
        this.iconUrl = iconUrl;
        this.iconData = iconData;
        this.url = url;
        this.validUntil = validUntil;
    }

    public String getMessage() {
        return message;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /** The icon inline (base64), when the backend sends it that way. */
    public String getIconData() {
        return iconData;
    }

    public String getUrl() {
        return url;
    }

    /** Valid: it has a message and its end (epoch milliseconds), if any, lies in the future. */
    boolean isValid(long now) {
        return message != null && !message.trim().isEmpty() && (validUntil == null || validUntil > now);
    }
}
