/*
 * Stand-in for the SDK's token module (at.privatra.sdk.token), not the real module: written for this
 * project from the way its UI calls the module, with only the members the UI uses.
 */
package at.privatra.sdk.token;

/** How severe a card overlay is (the UI handles exactly these two). */
public enum BCOverlayType {
    WARNING,
    BLOCKER
}
