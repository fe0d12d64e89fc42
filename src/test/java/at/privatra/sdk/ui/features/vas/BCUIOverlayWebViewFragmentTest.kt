/*
 * Tests the overlay web view that a mini-app page opens through the sheet's bridge. It checks the
 * overlay's title, height, loading indicator and injected options, its back and close buttons, and
 * bridge calls made from inside it. Each test starts the host with the sheet, calls bridge methods
 * through Page.call and finds the overlay by its tag under the page's single child fragment.
 */
package at.privatra.sdk.ui.features.vas

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import at.privatra.sdk.ui.BCWidgetWebViewPWA
import at.privatra.sdk.ui.Page
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.example.ExampleHostActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BCUIOverlayWebViewFragmentTest {
    @Test
    fun thePageOpensTheOverlayWithItsTitleHeightAndOptions() {
        val activity = Page.startWithSheet()
        Page.call(Page.sheet(activity), "native_bc_open_webview_overlay_with_url",
            """{"url": "https://wallet.example.test/miniapps/parking/", "title": "Parking", "heightInPercent": "50", "options": "{\"zone\": 3}"}""")
        val overlay = overlay(activity)!!
        val view = overlay.requireView()
        assertEquals("Parking", view.findViewById<TextView>(R.id.overlayTitle).text)
        // heightInPercent 50 gives half the display height, using integer division.
        assertEquals(activity.resources.displayMetrics.heightPixels / 2, (view as ConstraintLayout).minHeight)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.loadingIndicator).visibility)
        val webView = view.findViewById<BCWidgetWebViewPWA>(R.id.webview)
        assertEquals("https://wallet.example.test/miniapps/parking/", webView.url)
        Page.finishLoading(webView)
        assertEquals(View.GONE, view.findViewById<View>(R.id.loadingIndicator).visibility)
        // After loading, the options string becomes the return value of a get_overlay_params
        // function, sent to the page as a javascript: URL.
        assertEquals("javascript:window.get_overlay_params = function() { return {\"zone\": 3}; };", Page.sent(webView))
    }

    @Test
    fun theOverlaysButtonsAndBridge() {
        val activity = Page.startWithSheet()
        // Opens an overlay with only an address, so no title, height or options are given.
        val open = { Page.call(Page.sheet(activity), "native_bc_open_webview_overlay_with_url", """{"url": "https://wallet.example.test/miniapps/parking/"}""") }
        open()
        var webView = overlay(activity)!!.requireView().findViewById<BCWidgetWebViewPWA>(R.id.webview)
        Page.finishLoading(webView)
        // Back steps through the page's history first, then closes.
        shadowOf(webView).pushEntryToHistory("https://wallet.example.test/miniapps/parking/")
        shadowOf(webView).pushEntryToHistory("https://wallet.example.test/miniapps/parking/zones")
        // With two history entries, back first steps the overlay's page back to the first address.
        overlay(activity)!!.requireView().findViewById<View>(R.id.backButton).performClick()
        Page.idle()
        assertEquals("https://wallet.example.test/miniapps/parking/", webView.url)
        // With no history left, the next back closes the overlay.
        overlay(activity)!!.requireView().findViewById<View>(R.id.backButton).performClick()
        Page.idle()
        assertNull(overlay(activity))
        open()
        overlay(activity)!!.requireView().findViewById<View>(R.id.closeButton).performClick()
        Page.idle()
        assertNull(overlay(activity))

        // The same bridge: focus and minimize read the sheet's state (minimize closes the expanded
        // overlay); a payment closes the overlay and its success page opens in a new one.
        open()
        webView = overlay(activity)!!.requireView().findViewById(R.id.webview)
        Page.call(webView, "native_bc_app_focus")
        BottomSheetBehavior.from(overlay(activity)!!.requireDialog().findViewById<View>(R.id.design_bottom_sheet)).state = BottomSheetBehavior.STATE_EXPANDED
        Page.idle()
        // Minimize closes the overlay, whose sheet was just expanded.
        Page.call(webView, "native_bc_minimize_webview")
        assertNull(overlay(activity))
        open()
        webView = overlay(activity)!!.requireView().findViewById(R.id.webview)
        Page.call(webView, "native_bc_initiate_payment", "privatra-example://payment-request?code=PR-7001&x-success=https%3A%2F%2Fshop.example.test%2Fpaid")
        assertNull(overlay(activity))
        // Once the host's confirmation is answered, a new overlay opens on the decoded x-success
        // address.
        ExampleHostActivity.confirmation!!.first(0)
        Page.idle()
        assertEquals("https://shop.example.test/paid", overlay(activity)!!.requireView().findViewById<BCWidgetWebViewPWA>(R.id.webview).url)
    }

    /**
     * Null when no fragment carries the OverlayWebView tag.
     */
    private fun overlay(activity: ExampleHostActivity) = Page.page(activity)!!.childFragmentManager.fragments.single()
        .childFragmentManager.findFragmentByTag("OverlayWebView") as BCUIOverlayWebViewFragment?
}
