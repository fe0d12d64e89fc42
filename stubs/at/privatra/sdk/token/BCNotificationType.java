/*
 * Stand-in for the SDK's token module (at.privatra.sdk.token), not the real module: written for this
 * project from the way its UI calls the module, with only the members the UI uses.
 */
package at.privatra.sdk.token;

/** Kind of a notification: ALERT only informs, CONFIRM asks for OK or CANCEL. */
public enum BCNotificationType {
    ALERT,
    CONFIRM
}
