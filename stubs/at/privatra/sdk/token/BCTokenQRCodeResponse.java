/*
 * Stand-in for the SDK's token module (at.privatra.sdk.token), not the real module: written for this
 * project from the way its UI calls the module, with only the members the UI uses.
 */
package at.privatra.sdk.token;

/** The backend's answer to a scanned QR code: what the UI should do, and the URL to open if any. */
public final class BCTokenQRCodeResponse {
    /** SILENT: nothing to show; WEBVIEW / WEBVIEW_INTERNAL: open getUrl(); SUCCESS: promotion accepted; ERROR: unknown code. */
    public enum Action {
        SILENT,
        WEBVIEW,
        WEBVIEW_INTERNAL,
        SUCCESS,
        ERROR
    }

    private final Action action;
    private final String url;

    BCTokenQRCodeResponse(Action action, String url) {
        this.action = action;
        this.url = url;
    }

    public Action getAction() {
        return action;
    }

    public String getUrl() {
        return url;
    }
}
