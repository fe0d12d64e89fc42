/*
 * Tests the web view page that a bridge call from the sheet opens. It covers the host's back and
 * close navigation items, how links are routed by scheme and host, and the offline and
 * insecure-link dialogs. It also covers which pages may use the bridge, a geolocation prompt that
 * the system breaks off, and the loading callbacks sent to the host. open asks the sheet to open
 * an address and, when loaded is set, finishes loading it and records it in the shadow's history.
 * followLink simulates a tapped link that the page loads itself.
 */
package at.privatra.sdk.ui.features.webview

import android.app.Activity
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.webkit.WebView
import at.privatra.sdk.ui.Page
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.BCUIIRepository
import at.privatra.sdk.ui.example.ExampleHost
import at.privatra.sdk.ui.example.ExampleHostActivity
import at.privatra.sdk.ui.features.cards.BCUICardsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BCUIWebViewFragmentTest {
    private val portal = "https://wallet.example.test/portal"

    @Test
    fun aPortalLinkOpensThePageWithTheHostsBackAndClose() {
        val activity = Page.startWithSheet()
        val webView = open(activity, portal)
        assertEquals(portal, webView.url)
        assertEquals("overrideNavigation(null, true, false)", ExampleHostActivity.events.last())
        // The user follows a link on the page: back steps through the page's history first.
        followLink(webView, "$portal/offers")
        // After the link is followed, the third value in the host's navigation call changes from
        // false to true.
        assertEquals("overrideNavigation(null, true, true)", ExampleHostActivity.events.last())
        // Navigation item 0 steps back through the page's history and leaves the page once none is
        // left; item 1 closes it even while history remains.
        click(0)
        assertEquals(portal, webView.url)
        click(0)
        assertTrue(Page.page(activity) is BCUICardsFragment)
        followLink(open(activity, portal), "$portal/offers")
        click(1)
        assertTrue(Page.page(activity) is BCUICardsFragment)
    }

    @Test
    fun linksOpenByTheirScheme() {
        val activity = Page.startWithSheet()
        val webView = open(activity, portal)
        val client = shadowOf(webView).webViewClient
        // A link on the loaded host returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "$portal/offers"))
        Page.resolve(Intent(Intent.ACTION_VIEW, Uri.parse("https://wallet.example.test/terms")))
        // The externalbrowser-allow-resume scheme launches the https address and sets resume
        // allowed; plain externalbrowser launches it and clears that flag.
        assertTrue(client.shouldOverrideUrlLoading(webView, "externalbrowser-allow-resume://wallet.example.test/terms"))
        assertEquals("https://wallet.example.test/terms", shadowOf(activity).nextStartedActivity.dataString)
        assertTrue(BCUIIRepository.getInstance().isResumeAllowed)
        assertTrue(client.shouldOverrideUrlLoading(webView, "externalbrowser://wallet.example.test/terms"))
        assertEquals("https://wallet.example.test/terms", shadowOf(activity).nextStartedActivity.dataString)
        assertFalse(BCUIIRepository.getInstance().isResumeAllowed)
        // mailto opens a view intent and tel opens a dial intent, each compared through its URI
        // form.
        client.shouldOverrideUrlLoading(webView, "mailto:help@example.test")
        assertEquals(Intent(Intent.ACTION_VIEW, Uri.parse("mailto:help@example.test")).toUri(0), shadowOf(activity).nextStartedActivity.toUri(0))
        client.shouldOverrideUrlLoading(webView, "tel:+4312345")
        assertEquals(Intent(Intent.ACTION_DIAL, Uri.parse("tel:+4312345")).toUri(0), shadowOf(activity).nextStartedActivity.toUri(0))
        // Without a dialer (a tablet) a phone link is dropped.
        shadowOf(activity.application).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+4312345"))
        client.shouldOverrideUrlLoading(webView, "http://insecure.example.test/")
        Page.idle()
        assertTrue(Page.dialogTexts().contains("Insecure connection"))
        assertTrue(client.shouldOverrideUrlLoading(webView, "privatra://closewebview"))
        Page.idle()
        assertTrue(Page.page(activity) is BCUICardsFragment)
        // Offline, a link gives the no-network dialog; the page's bridge closes the page.
        val next = open(activity, portal)
        // Removing the active network makes the device offline for the rest of this test.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertTrue(shadowOf(next).webViewClient.shouldOverrideUrlLoading(next, "$portal/offers"))
        Page.idle()
        assertTrue(Page.dialogTexts().contains("No connection"))
        Page.call(next, "native_bc_close_webview")
        assertTrue(Page.page(activity) is BCUICardsFragment)
        // Offline, the page is not loaded and the dialog's button leaves it.
        val offline = open(activity, portal, loaded = false)
        assertTrue(Page.dialogTexts().contains("No connection"))
        assertEquals(null, offline.url)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveButton).performClick()
        Page.idle()
        assertTrue(Page.page(activity) is BCUICardsFragment)
    }

    @Test
    fun onlyThePagesOfTheLoadedHostReachTheBridge() {
        val activity = Page.startWithSheet()
        val webView = open(activity, portal)
        // After this link the page shows another host, and the bridge calls below are ignored:
        // nothing is started and the page stays open.
        followLink(webView, "https://other.example.org/")
        Page.resolve(Intent(Intent.ACTION_VIEW, Uri.parse("https://other.example.org/app")))
        Page.call(webView, "native_bc_open_external", "https://other.example.org/app")
        Page.call(webView, "native_bc_close_webview")
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        assertTrue(Page.page(activity) is BCUIWebViewFragment)
    }

    @Test
    fun aLocationRequestTheSystemBreaksOffGivesThePageNoLocation() {
        val activity = Page.startWithSheet()
        val webView = open(activity, portal)
        // Location is switched on so that the prompt goes on to a permission request, whose code
        // is read below.
        shadowOf(activity.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        val answers = mutableListOf<Boolean>()
        shadowOf(webView).webChromeClient!!.onGeolocationPermissionsShowPrompt(portal) { _, allow, _ -> answers.add(allow) }
        Page.idle()
        // The system ends the request with no results, as when the app is sent to the background.
        Activity::class.java.getDeclaredMethod("dispatchRequestPermissionsResult", Int::class.java, Intent::class.java)
            .apply { isAccessible = true }.invoke(activity, shadowOf(activity).lastRequestedPermission.requestCode, null)
        Page.idle()
        // The page is answered exactly once, with no location.
        assertEquals(listOf(false), answers)
    }

    @Test
    fun loadingReachesTheHostWhenTheBackendAsksForIt() {
        val activity = Page.startWithSheet()
        val webView = open(activity, "$portal?step=1", loaded = false)
        // Clearing first leaves only the events caused by finishing this load.
        ExampleHostActivity.events.clear()
        // The page ends on the loaded address with another query.
        Page.finishLoading(webView, "$portal?step=2")
        // The three loading calls arrive in this order, even though the final address differs in
        // its query from the one opened.
        assertEquals(listOf("didStartLoadingWebView()", "estimatedLoadingProgress(100)", "didFinishLoadingWebView()"),
            ExampleHostActivity.events.filter { it.contains("Loading") })
        val quiet = ExampleHost.start("standin-no-webview-callback.json").get()
        Page.idle()
        open(quiet, portal)
        // The second host's data file gives no loading events, and the first host's events are no
        // longer in the list.
        assertEquals(emptyList<String>(), ExampleHostActivity.events.filter { it.contains("Loading") })
    }

    /** The page asks for [url] to open in the web view page, which loads it when [loaded]. */
    private fun open(activity: ExampleHostActivity, url: String, loaded: Boolean = true): WebView {
        Page.call(Page.sheet(activity), "native_bc_open_internal", url)
        val webView = (Page.page(activity) as BCUIWebViewFragment).requireView().findViewById<WebView>(R.id.webviewPWA)
        if (loaded) {
            Page.finishLoading(webView)
            // The address is pushed into the shadow's history so back handling sees an entry for
            // it.
            shadowOf(webView).pushEntryToHistory(url)
        }
        return webView
    }

    /**
     * Asserts that the client lets the WebView handle the link, then loads it, records the
     * resulting address in the shadow's history and finishes the load.
     */
    private fun followLink(webView: WebView, url: String) {
        assertFalse(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url))
        webView.loadUrl(url)
        shadowOf(webView).pushEntryToHistory(webView.url)
        Page.finishLoading(webView)
    }

    private fun click(item: Int) {
        // Clicks the host's navigation item at this index and lets the resulting page change run.
        ExampleHostActivity.navigation[item]!!.clickListener.onMenuItemClick(null)
        Page.idle()
    }
}
