/*
 * Stand-in for the SDK's token module (at.privatra.sdk.token), not the real module: written for this
 * project from the way its UI calls the module, with only the members the UI uses.
 */
package at.privatra.sdk.token;

/** A request failed because the backend could not be reached. */
public class BCTokenNoNetworkException extends BCTokenException {
    public BCTokenNoNetworkException(String message) {
        super(message);
    }
}
