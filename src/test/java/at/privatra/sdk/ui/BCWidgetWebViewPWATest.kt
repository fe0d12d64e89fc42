/*
 * Drives the mini-app sheet's web view from the page's side under Robolectric. Page starts the
 * example host and fakes page loads through the shadow's web view and chrome clients. It calls the
 * sheet's JavaScript bridge methods by reflection, and each helper then idles the main looper so
 * that posted work has run before a check. Whatever native code sent back to the page is read as
 * the last URL the web view loaded.
 */
package at.privatra.sdk.ui

import android.content.Intent
import android.location.Location
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.webkit.WebView
import at.privatra.sdk.standin.StandInTill
import at.privatra.sdk.ui.business.entities.BCUIConfigOptionals
import at.privatra.sdk.ui.business.entities.BCUILoyaltyData
import at.privatra.sdk.ui.example.ExampleHost
import at.privatra.sdk.ui.example.ExampleHostActivity
import at.privatra.sdk.ui.features.webview.BCUIWebViewFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.time.Duration

/** The page's side of the web views: bridge calls and client callbacks, made as the WebView would. */
object Page {
    /**
     * Advances the paused main looper by two seconds, so tasks posted with delays up to then run
     * as well as those due now.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /** Starts the host with the mini-app sheet's page loaded (the loyalty banner, which hides the sheet, removed). */
    fun startWithSheet(): ExampleHostActivity {
        val activity = ExampleHost.start().get()
        StandInTill.pushLoyaltyNotification(null, null, null, null, null)
        idle()
        finishLoading(sheet(activity))
        return activity
    }

    /** The web view has loaded the page it was asked for. */
    fun finishLoading(webView: WebView, url: String = webView.url) {
        // Calls the clients in the order a real load reports them: start, full progress, finish.
        // The chrome client is optional, so progress is skipped when none is set.
        shadowOf(webView).webViewClient.onPageStarted(webView, url, null)
        shadowOf(webView).webChromeClient?.onProgressChanged(webView, 100)
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        idle()
    }

    fun sheet(activity: ExampleHostActivity): BCWidgetWebViewPWA = activity.findViewById(R.id.fragment_payment_screen_bottom_sheet_webview_pwa)

    /** The page calls window.privatra.[name](args). */
    fun call(webView: WebView, name: String, vararg args: Any?) {
        val bridge = shadowOf(webView).getJavascriptInterface("privatra")
        // Takes the first declared method with the name, makes it accessible and invokes it with
        // the arguments spread. A wrong name throws NoSuchElementException, and a wrong argument
        // count fails inside invoke.
        bridge.javaClass.declaredMethods.first { it.name == name }.apply { isAccessible = true }.invoke(bridge, *args)
        idle()
    }

    /**
     * The shadow's last loaded URL includes javascript: URLs, so after a bridge call it holds the
     * script that native code ran in the page as its answer.
     */
    fun sent(webView: WebView): String = shadowOf(webView).lastLoadedUrl

    fun page(activity: ExampleHostActivity) = activity.mainFragment.childFragmentManager.primaryNavigationFragment

    fun pageUrl(activity: ExampleHostActivity) = sent((page(activity) as BCUIWebViewFragment).requireView().findViewById(R.id.webviewPWA))

    fun dialogTexts() = ExampleHost.texts(ShadowDialog.getLatestDialog().window!!.decorView)

    /** Lets the started activity of an intent like this one resolve, as a browser or mail app would. */
    fun resolve(intent: Intent) = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        .addResolveInfoForIntent(intent, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
}

@RunWith(RobolectricTestRunner::class)
class BCWidgetWebViewPWATest {
    /**
     * Each test instance sets a new create listener, so the list holds the media players made
     * during that test only; a played sound shows as one more entry.
     */
    private val players = mutableListOf<ShadowMediaPlayer>().also { players ->
        ShadowMediaPlayer.setCreateListener { _, player -> players.add(player) }
    }

    /**
     * The host's companion settings are static, and a test's changes would otherwise carry into
     * the next test.
     */
    @After
    fun resetHost() {
        ExampleHostActivity.configure = { it }
        ExampleHostActivity.sound = true
    }

    @Test
    fun theMiniAppSheetLoadsTheBackendsPageUnderTheCardsAndExpandsAndCollapses() {
        val activity = ExampleHost.start().get()
        StandInTill.pushLoyaltyNotification(null, null, null, null, null)
        Page.idle()
        val sheet = Page.sheet(activity)
        val home = sheet.url
        // Started without a link, the sheet's home URL carries the wallet and an empty retailer
        // value.
        assertEquals("https://wallet.example.test/sheet?wallet=W-2048-7731#?retailer=", home)
        Page.finishLoading(sheet)
        // The shadow reports the last loaded URL, so once the page has finished, the sheet has
        // already run a card-switch script in it.
        assertTrue(sheet.url.startsWith("javascript:switch_privatra_card("))
        val container = activity.findViewById<View>(R.id.payment_screen_bottom_sheet_container)
        assertTrue(container.isShown)
        Page.call(sheet, "native_bc_app_focus")
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(container).state)
        Page.call(sheet, "native_bc_minimize_webview")
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(container).state)
        // Closing the mini-app collapses the sheet and loads its page again.
        Page.call(sheet, "native_bc_app_focus")
        Page.call(sheet, "native_bc_close_miniapp")
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(container).state)
        assertEquals(home, sheet.url)
    }

    @Test
    fun theSheetsBridgeAnswersThePageAndUsesTheDevice() {
        ExampleHostActivity.configure = { it.copy(optionals = object : BCUIConfigOptionals {
            override fun topBackgroundColor(): Int? = null
            override fun cardsTopPadding(): Int? = null
            override fun userNotificationGranted() = false
            override fun overrideLocationData() = false
            override fun locationData() = Location("stored").apply { latitude = 48.2; longitude = 16.37 }
        }) }
        ExampleHostActivity.sound = false
        val activity = Page.startWithSheet()
        val sheet = Page.sheet(activity)
        activity.mainFragment.loyaltyData = BCUILoyaltyData().apply { addLoyaltyData("club", "4711") }
        Page.call(sheet, "native_bc_ask_loyalty")
        // The message argument is the sent script, so a failed match prints what the page got; the
        // regex only needs the loyalty value somewhere in the argument.
        assertTrue(Page.sent(sheet), Page.sent(sheet).matches(Regex("javascript:set_loyalty_data\\(.*4711.*\\);")))
        Page.call(sheet, "native_bc_can_pay")
        assertEquals("javascript:set_can_pay(true);", Page.sent(sheet))
        shadowOf(activity.application).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION)
        Page.call(sheet, "native_bc_ask_geo")
        assertEquals("javascript:externalSetLocation(\"48.2\", \"16.37\");", Page.sent(sheet))

        // The host wants vibration but no sound.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        Page.call(sheet, "native_bc_vibrate")
        assertEquals(300L, shadowOf(activity.getSystemService(Vibrator::class.java)).milliseconds)
        Page.call(sheet, "native_bc_play_sound", "YES")
        assertEquals(0, players.size)

        Page.call(sheet, "native_bc_share_string", "Look at this")
        // Sharing starts a chooser; the text sits in the intent wrapped as its EXTRA_INTENT, not
        // on the chooser itself.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals("Look at this", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        // Registered before the call, this entry lets the external link start as a view intent
        // with that URL as its data.
        Page.resolve(Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://example.org/deals")))
        Page.call(sheet, "native_bc_open_external", "https://example.org/deals")
        assertEquals("https://example.org/deals", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun theSheetsBridgeOpensTheScannerAndThePages() {
        val activity = Page.startWithSheet()
        Page.call(Page.sheet(activity), "native_bc_open_internal", "https://wallet.example.test/portal")
        assertEquals("https://wallet.example.test/portal", Page.pageUrl(activity))
        activity.onBackPressed()
        Page.idle()
        Page.call(Page.sheet(activity), "native_bc_start_onboarding")
        assertEquals("https://wallet.example.test/cards/new?wallet=W-2048-7731&uses_new_url_scheme=1", Page.pageUrl(activity))
        activity.onBackPressed()
        Page.idle()
        Page.call(Page.sheet(activity), "native_bc_play_sound", "YES")
        assertEquals(1, players.size)
        Page.call(Page.sheet(activity), "native_bc_scan_code")
        // The scanner is seen only through the host's state callback; the message shows the whole
        // event list if the check fails.
        assertTrue(ExampleHostActivity.events.toString(), ExampleHostActivity.events.last() == "onQrCodeScanViewOpened()")
    }

    @Test
    fun aLoadingPageGetsItsLoyaltyIdAndOnlyItsMailAndPhoneLinksOpenAnApp() {
        val activity = Page.startWithSheet()
        Page.call(Page.sheet(activity), "native_bc_open_webview_overlay_with_url", """{"url": "https://wallet.example.test/miniapps/parking/"}""")
        // The overlay's web view is reached through the fragment tree: the top page's only child
        // fragment holds the overlay under its tag, and the overlay's view holds the web view.
        val webView = Page.page(activity)!!.childFragmentManager.fragments.single().childFragmentManager
            .findFragmentByTag("OverlayWebView")!!.requireView().findViewById<BCWidgetWebViewPWA>(R.id.webview)
        // The page asks for the loyalty id before its first load has finished.
        Page.call(webView, "native_bc_ask_loyalty")
        Page.finishLoading(webView)
        assertTrue(Page.sent(webView), Page.sent(webView).startsWith("javascript:set_loyalty_data("))

        // A link that only names a mail address opens no app; a mail or phone link with no app for it is dropped.
        val client = shadowOf(webView).webViewClient
        // An ordinary page URL whose query contains a mail link is left to the web view and starts
        // no activity.
        client.onPageStarted(webView, "https://wallet.example.test/contact?write=mailto:service@example.test", null)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        // From here on, starting an activity that no app resolves throws, so these two calls pass
        // only if the client starts nothing for them.
        shadowOf(activity.application).checkActivities(true)
        client.onPageStarted(webView, "mailto:service@example.test", null)
        client.onPageStarted(webView, "tel:+431234567", null)
    }

    @Test
    fun aPaymentThePageInitiatesSendsThePageToItsSuccessOrErrorUrl() {
        val activity = Page.startWithSheet()
        val sheet = Page.sheet(activity)
        val request = "privatra-example://payment-request?code=PR-7001&x-success=https%3A%2F%2Fshop.example.test%2Fpaid&x-error=https%3A%2F%2Fshop.example.test%2Ffailed"
        // The request carries URL-encoded success and error URLs; the host stores the confirmation
        // answers, and they are used below.
        Page.call(sheet, "native_bc_initiate_payment", request)
        // Accepts with a tip of 0; after idling, the sheet has loaded the decoded success URL.
        ExampleHostActivity.confirmation!!.first(0)
        Page.idle()
        assertEquals("https://shop.example.test/paid", sheet.url)
        // A tip where the request offers none is refused by the backend.
        Page.call(sheet, "native_bc_initiate_payment", request)
        // Accepting the same request with a tip of 100 ends at the decoded error URL instead.
        ExampleHostActivity.confirmation!!.first(100)
        Page.idle()
        assertEquals("https://shop.example.test/failed", sheet.url)
    }
}
