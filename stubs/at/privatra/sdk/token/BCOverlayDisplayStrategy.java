/*
 * Stand-in for the SDK's token module (at.privatra.sdk.token), not the real module: written for this
 * project from the way its UI calls the module, with only the members the UI uses.
 */
package at.privatra.sdk.token;

/** When a card overlay appears: at once, or after a successful payment. */
public enum BCOverlayDisplayStrategy {
    IMMEDIATE,
    PAYMENT_SUCCESS
}
