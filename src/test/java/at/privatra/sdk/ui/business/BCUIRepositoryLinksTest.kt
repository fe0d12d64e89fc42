/*
 * Starts the example host with different opening links and checks how the wallet acts on them. A
 * retailer id reaches the sheet URL, and lookup and promo-code links are handled once. Only links
 * in the host's own scheme and in known forms start an m-commerce session. The session builder is
 * finished after each test, so a session does not carry into the next test.
 */
package at.privatra.sdk.ui.business

import android.webkit.WebView
import at.privatra.sdk.ui.BCMCommerceManager
import at.privatra.sdk.ui.BCMCommerceManager.RequestType
import at.privatra.sdk.ui.CardsScreen
import at.privatra.sdk.ui.CardsScreen.idle
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.example.ExampleHost
import at.privatra.sdk.ui.example.ExampleHostActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The links the example host is opened with, as the wallet reads them. */
@RunWith(RobolectricTestRunner::class)
class BCUIRepositoryLinksTest {
    private val session = BCMCommerceManager.Builder.create()

    @After
    fun endSession() {
        session.finishMCommerceSession()
    }

    private fun sheetUrl(activity: ExampleHostActivity): String =
        CardsScreen.screen(activity).requireView().findViewById<WebView>(R.id.fragment_payment_screen_bottom_sheet_webview_pwa).url

    /** The texts of the alert shown since the last look, or null. */
    private fun alert(): List<String>? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
        // Dismissing the dialog it read makes the next call return null unless a new alert has
        // shown.
        ExampleHost.texts(it.window!!.decorView).also { _ -> it.dismiss() }
    }

    @Test
    fun theRetailerOfTheLinkIsToldToTheMiniApp() {
        val activity = ExampleHost.start("standin-backend.json", "privatra-example://retailer?retailerId=R-9").get()
        idle()
        // The link's retailer id is what follows the retailer marker in the sheet URL.
        assertEquals("R-9", sheetUrl(activity).substringAfter("#?retailer="))
    }

    @Test
    fun aLookupLinkIsProcessedAsAScannedCodeOnceWhenTheCardsPageResumes() {
        val host = ExampleHost.start("standin-backend.json", "privatra-example://lookup?data=https://wallet.example.test/offers/7")
        val activity = host.get()
        idle()
        assertEquals("https://wallet.example.test/offers/7", CardsScreen.webPageUrl(activity))
        activity.onBackPressed()
        idle()
        // Pausing and resuming runs the cards page's resume again; with the link already used, no
        // page opens a second time.
        host.pause().resume()
        idle()
        assertNull(CardsScreen.webPageUrl(activity))
    }

    @Test
    fun promoCodesAreProcessedOnceAndOnlyAnUnknownOneIsRefused() {
        ExampleHost.start("standin-backend.json", "privatra-example://promocode?code=WELCOME5")
        idle()
        assertNull(alert())
        val host = ExampleHost.start("standin-backend.json", "privatra-example://promocode?code=NOPE")
        idle()
        assertEquals(listOf("Invalid code"), alert()?.take(1))
        // After a resume the refused code is not tried again, so no new alert shows.
        host.pause().resume()
        idle()
        assertNull(alert())
    }

    @Test
    fun onlyTheAppsOwnSchemeStartsASessionAndOnlyOnceTheSdkIsRegistered() {
        // Maps each link to the expected request type. Null means no session: another scheme, a
        // payment request behind the repeated host path, or an unknown action.
        val links = mapOf(
            "privatra-example://privatra-example/request-barcode?mcomToken=MC-1&price=100&currency=EUR" to RequestType.BARCODE_REQUEST,
            "privatra-example://request-barcode?mcomToken=MC-1&price=100&currency=EUR" to RequestType.BARCODE_REQUEST,
            "privatra-example://payment-request?code=PR-7001" to RequestType.PAYMENT_REQUEST,
            "shop://request-barcode?mcomToken=MC-1&price=100&currency=EUR" to null,
            "privatra-example://privatra-example/payment-request?code=PR-7001" to null,
            "privatra-example://pay?code=PR-7001" to null)
        for ((link, type) in links) {
            ExampleHost.start("standin-backend.json", link)
            assertEquals(link, type, session.requestType)
            // Finishing here lets the next link start its own session.
            session.finishMCommerceSession()
        }
        // With a wallet file in which the SDK is not registered, the same barcode link opens
        // without any session.
        ExampleHost.start("bcuirepository-unregistered.json", "privatra-example://request-barcode?mcomToken=MC-1&price=100&currency=EUR")
        assertFalse(session.isMCommerceSession)
        val other = ExampleHost.start("standin-backend.json", "shop://retailer?retailerId=R-9").get()
        idle()
        // A retailer link in another scheme leaves the retailer value empty.
        assertEquals("", sheetUrl(other).substringAfter("#?retailer="))
    }
}
