/*
 * Stand-in for the SDK's token module (at.privatra.sdk.token), not the real module: written for this
 * project from the way its UI calls the module, with only the members the UI uses.
 */
package at.privatra.sdk.token;

/** A notice laid over a card, with up to two buttons. */
public final class BCOverlay {
    private final String title;
    private final String body;
    private final BCOverlayDisplayStrategy displayStrategy;
    private final long displayStrategyAppearanceDelay;
    private final BCOverlayType type;
    private final BCOverlayButton primaryButton;
    private final BCOverlayButton secondaryButton;

    /** @param appearanceDelay milliseconds to wait before a PAYMENT_SUCCESS overlay appears */
    public BCOverlay(String title, String body, BCOverlayDisplayStrategy displayStrategy, long appearanceDelay,
                     BCOverlayType type, BCOverlayButton primaryButton, BCOverlayButton secondaryButton) {
        this.title = title;
        this.body = body;
        this.displayStrategy = displayStrategy;
        this.displayStrategyAppearanceDelay = appearanceDelay;
        this.type = type;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public BCOverlayDisplayStrategy getDisplayStrategy() {
        return displayStrategy;
    }

    public long getDisplayStrategyAppearanceDelay() {
        return displayStrategyAppearanceDelay;
    }

    public BCOverlayType getType() {
        return type;
    }

    public BCOverlayButton getPrimaryButton() {
        return primaryButton;
    }

    public BCOverlayButton getSecondaryButton() {
        return secondaryButton;
    }
}
