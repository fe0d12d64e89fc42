/*
 * Implements the host app the tests start. It shows the library's main fragment in a FrameLayout
 * set as the content view and routes every callback role of the config to one static Callbacks
 * object. Each callback becomes a text event through hear, which records it in the companion list
 * and prints it, so tests compare what the host heard as plain strings. The static companion
 * settings are read when the activity or the callbacks run, so a test sets sound, vibration or
 * configure before starting the host. navigation and confirmation keep the last toolbar items and
 * payment answers for tests to use.
 */
package at.privatra.sdk.ui.example

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import at.privatra.sdk.token.BCCard
import at.privatra.sdk.token.BCCardMenu
import at.privatra.sdk.token.BCMerchantTokenState
import at.privatra.sdk.token.BCNotificationType
import at.privatra.sdk.token.BCTransactionType
import at.privatra.sdk.token.libraries.com.sjl.util.Lib__Foreground
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.entities.BCUIConfig
import at.privatra.sdk.ui.business.entities.BCUIErrorType
import at.privatra.sdk.ui.business.entities.BCUIIMainFragmentCallback
import at.privatra.sdk.ui.business.entities.BCUIIMainFragmentExtendedCallback
import at.privatra.sdk.ui.business.entities.BCUIIMainFragmentExtendedWebViewCallback
import at.privatra.sdk.ui.business.entities.BCUIIMainFragmentPaymentCallback
import at.privatra.sdk.ui.business.entities.BCUIIMainFragmentStateCallback
import at.privatra.sdk.ui.business.entities.BCUIINavigationItem
import at.privatra.sdk.ui.business.entities.BCUIMainFragmentCardMenu
import at.privatra.sdk.ui.features.main.BCUIMainFragment

/**
 * The shortest host app: it shows the library's main fragment, passes the back key to it and
 * prints every callback it hears (and keeps it in [events]).
 */
class ExampleHostActivity : AppCompatActivity() {
    lateinit var mainFragment: BCUIMainFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so the fragment's views inflate with a Material
        // Components theme, which Material widgets such as the bottom sheet require.
        setTheme(R.style.Theme_MaterialComponents_Light_DarkActionBar)
        Lib__Foreground.init(application)
        super.onCreate(savedInstanceState)
        title = "Example host"
        setContentView(FrameLayout(this).apply { id = R.id.container })
        // The built config passes through configure so a test can swap parts. urlScheme is the
        // data of the starting intent, which is null when the host was started without a link.
        mainFragment = BCUIMainFragment.createInstance(configure(BCUIConfig(
            appScheme = "privatra-example",
            callback = Callbacks,
            sdkHost = "wallet.example.test",
            urlScheme = intent.dataString,
            paymentCallback = Callbacks,
            extendedCallback = Callbacks,
            extendedWebViewCallback = Callbacks,
            stateCallback = Callbacks)))
        // Replaces into the container id set just above. The commit is asynchronous, so the
        // fragment is attached only after the main looper runs.
        supportFragmentManager.beginTransaction().replace(R.id.container, mainFragment).commit()
    }

    override fun onBackPressed() {
        // Back goes to the main fragment first; only if the fragment does not handle it does the
        // activity take the default action, which finishes it.
        if (!mainFragment.onBackPressed()) super.onBackPressed()
    }

    /**
     * A single object serves every callback role, so events from any host started in the process
     * land in the same list.
     */
    object Callbacks : BCUIIMainFragmentCallback, BCUIIMainFragmentPaymentCallback, BCUIIMainFragmentExtendedCallback,
        BCUIIMainFragmentExtendedWebViewCallback, BCUIIMainFragmentStateCallback, BCUIMainFragmentCardMenu {
        override fun onReceiveNotification(identifier: Long, title: String, message: String, isError: Boolean, notificationType: BCNotificationType) =
            hear("onReceiveNotification", identifier, title, message, isError, notificationType)
        override fun overrideNavigation(title: String?, leftItem: BCUIINavigationItem?, rightItem: BCUIINavigationItem?) {
            // Keeps the items for tests to click; the event records only whether each is present,
            // as booleans.
            navigation = listOf(leftItem, rightItem)
            hear("overrideNavigation", title, leftItem != null, rightItem != null)
        }
        override fun resetNavigation() = hear("resetNavigation")
        override fun onError(exception: Exception) = hear("onError", exception)
        /**
         * Both read the companion switches on each call, so a change takes effect from the next
         * query.
         */
        override fun isSound() = sound
        override fun isVibration() = vibration
        override fun onReset() = hear("onReset")
        override fun didRequestUserConfirmation(type: BCTransactionType) = hear("didRequestUserConfirmation", type)
        override fun paymentDidSucceed(card: BCCard?) = hear("paymentDidSucceed", card?.displayName)
        override fun paymentDidFail(card: BCCard?) = hear("paymentDidFail", card?.displayName)
        override fun didReceiveMerchantTokenUpdate(state: BCMerchantTokenState) = hear("didReceiveMerchantTokenUpdate", state)
        override fun showError(title: String?, message: String?, errorType: BCUIErrorType) = hear("showError", title, message, errorType)
        override fun requestPaymentConfirmation(amount: Int, currencyCode: String?, currencySymbol: String?, merchant: String?,
                                                acceptsTips: Boolean, accepted: (Int) -> Unit, denied: () -> Unit) {
            // Stores the accept and deny lambdas; a test answers by calling first with a tip
            // amount, or second.
            confirmation = accepted to denied
            hear("requestPaymentConfirmation", amount, currencyCode, currencySymbol, merchant, acceptsTips)
        }
        override fun paymentDidSucceed(amount: Int, currencyCode: String?, currencySymbol: String?, merchant: String?) =
            hear("paymentDidSucceed", amount, currencyCode, currencySymbol, merchant)
        override fun paymentDidFail(amount: Int, currencyCode: String?, currencySymbol: String?, merchant: String?) =
            hear("paymentDidFail", amount, currencyCode, currencySymbol, merchant)
        override fun didStartLoadingWebView() = hear("didStartLoadingWebView")
        override fun estimatedLoadingProgress(progress: Int) = hear("estimatedLoadingProgress", progress)
        override fun didFinishLoadingWebView() = hear("didFinishLoadingWebView")
        override fun onBluebuyStarted() = hear("onBluebuyStarted")
        override fun onBluebuyStopped() = hear("onBluebuyStopped")
        override fun onQrCodeScanViewOpened() = hear("onQrCodeScanViewOpened")
        override fun onQrCodeScanViewClosed() = hear("onQrCodeScanViewClosed")
        override fun onQrCodeScanned(card: BCCard?) = hear("onQrCodeScanned", card?.displayName)
        override fun onPaymentConfirmed(card: BCCard?) = hear("onPaymentConfirmed", card?.displayName)
        override fun onLastCardDeleted() = hear("onLastCardDeleted")
        override fun onOnboardingStarted() = hear("onOnboardingStarted")
        override fun onOnboardingCompleted(card: BCCard?) = hear("onOnboardingCompleted", card?.displayName)
        override fun onCameraFlashActivated() = hear("onCameraFlashActivated")
        override fun onCameraFlashDeactivated() = hear("onCameraFlashDeactivated")
        /**
         * Only the card id is recorded; the menu itself is not.
         */
        override fun showCardMenu(cardMenu: BCCardMenu, cardId: String?) = hear("showCardMenu", cardId)

        private fun hear(name: String, vararg values: Any?) {
            // Formats the name and values as a call: hear("onQrCodeScanned", "Everyday Account")
            // gives onQrCodeScanned(Everyday Account), no values give onReset(), and a null value
            // appears as null.
            val event = name + values.joinToString(", ", "(", ")")
            events.add(event)
            println("host: $event")
        }
    }

    companion object {
        /** Every callback the host heard, in order. */
        val events = mutableListOf<String>()
        /**
         * Read by isSound; tests turn it off and the reset turns it back on.
         */
        var sound = true
        var vibration = true
        /** The toolbar items of the last overrideNavigation (left, right). */
        var navigation: List<BCUIINavigationItem?> = emptyList()
        /** The answers of the last payment the host was asked to confirm (accept with a tip, deny). */
        var confirmation: Pair<(Int) -> Unit, () -> Unit>? = null
        /** Lets a run or test change the config, e.g. to add a card menu callback. */
        var configure: (BCUIConfig) -> BCUIConfig = { it }
    }
}
