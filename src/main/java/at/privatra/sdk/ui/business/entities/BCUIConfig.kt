/*
 * Holds the settings the UI layer is built with: the app scheme, SDK host and main callback, plus
 * optional hooks for payments, state, web views, extras and card menus.
 */
package at.privatra.sdk.ui.business.entities

/**
 * Only appScheme, callback and sdkHost must be given; environment falls back to PRODUCTION and
 * every other field to null.
 */
data class BCUIConfig(
    val appScheme: String,
    val callback: BCUIIMainFragmentCallback,
    val sdkHost: String,
    val environment: BCUIEnvironment = BCUIEnvironment.PRODUCTION,
    val urlScheme: String? = null,
    val paymentCallback: BCUIIMainFragmentPaymentCallback? = null,
    val extendedCallback: BCUIIMainFragmentExtendedCallback? = null,
    val extendedWebViewCallback: BCUIIMainFragmentExtendedWebViewCallback? = null,
    val stateCallback: BCUIIMainFragmentStateCallback? = null,
    val optionals: BCUIConfigOptionals? = null,
    val cardMenuCallback: BCUIMainFragmentCardMenu? = null,
    val customCardMenuItems: BCUIMainFragmentCardMenuCustomItems? = null,
)
