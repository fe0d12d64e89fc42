/*
 * Stand-in for the SDK's token module (at.privatra.sdk.token), not the real module: written for this
 * project from the way its UI calls the module, with only the members the UI uses.
 */
package at.privatra.sdk.token;

/** A request to the token module (the wallet backend) failed. */
public class BCTokenException extends Exception {
    public BCTokenException(String message) {
        super(message);
    }
}
