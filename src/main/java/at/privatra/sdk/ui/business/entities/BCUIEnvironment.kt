/*
 * Lists the three environments a BCUIConfig can target.
 */
package at.privatra.sdk.ui.business.entities

enum class BCUIEnvironment {
    /**
     * BCUIConfig uses this when no environment is given.
     */
    PRODUCTION,
    SANDBOX,
    STAGING
}
