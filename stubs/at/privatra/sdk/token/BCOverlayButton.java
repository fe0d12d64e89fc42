/*
 * Stand-in for the SDK's token module (at.privatra.sdk.token), not the real module: written for this
 * project from the way its UI calls the module, with only the members the UI uses.
 */
package at.privatra.sdk.token;

/** A button of a card overlay. */
public final class BCOverlayButton {
    private final String label;
    private final BCOverlayAction action;
    private final String url;
    private final BCOverlayTarget target;

    public BCOverlayButton(String label, BCOverlayAction action, String url, BCOverlayTarget target) {
        this.label = label;
        this.action = action;
        this.url = url;
        this.target = target;
    }

    public String getLabel() {
        return label;
    }

    public BCOverlayAction getAction() {
        return action;
    }

    public String getUrl() {
        return url;
    }

    public BCOverlayTarget getTarget() {
        return target;
    }
}
