/*
 * Stand-in for the SDK's token module (at.privatra.sdk.token), not the real module: written for this
 * project from the way its UI calls the module, with only the members the UI uses.
 */
package at.privatra.sdk.token;

/** What a card-menu row does when tapped. */
public enum BCCardMenuItemType {
    URL,
    TOGGLE,
    CUSTOM_ACTION,
    CUSTOM_ACTION_WARNING,
    INFO
}
