package at.privatra.sdk.ui;

import at.privatra.sdk.token.BCTokenManager;

/**
 * Gives the screens the token manager of the process.
 */
public class BCUtilTokenHandler {

    public static BCTokenManager getInstance() {
        // Callers share whatever BCTokenManager.Instance holds; nothing is kept here.
        return BCTokenManager.Instance.get();
    }
}
