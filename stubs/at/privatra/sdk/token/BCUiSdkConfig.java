/*
 * Stand-in for the SDK's token module (at.privatra.sdk.token), not the real module: written for this
 * project from the way its UI calls the module, with only the members the UI uses.
 */
package at.privatra.sdk.token;

import org.json.JSONObject;

/** The UI switches the backend sets for this wallet (key "uiSdkConfig" of the stand-in data). */
public final class BCUiSdkConfig {
    private final boolean cardHeader;
    private final boolean cardHeaderCameraButton;
    private final boolean cardBoarder;
    private final boolean vasView;
    private final boolean cardCallback;
    private final boolean webViewCallback;

    BCUiSdkConfig(JSONObject json) {
        cardHeader = json.optBoolean("cardHeader", true);
        cardHeaderCameraButton = json.optBoolean("cardHeaderCameraButton", true);
        cardBoarder = json.optBoolean("cardBorder", true);
        vasView = json.optBoolean("vasView", true);
        cardCallback = json.optBoolean("cardCallback", false);
        webViewCallback = json.optBoolean("webViewCallback", false);
    }

    public boolean isCardHeader() {
        return cardHeader;
    }

    public boolean isCardHeaderCameraButton() {
        return cardHeaderCameraButton;
    }

    /** Whether cards are drawn with a border (elevation and rounded corners). */
    public boolean isCardBoarder() {
        return cardBoarder;
    }

    public boolean isVasView() {
        return vasView;
    }

    public boolean isCardCallback() {
        return cardCallback;
    }

    public boolean isWebViewCallback() {
        return webViewCallback;
    }
}
