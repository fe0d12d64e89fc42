/*
 * Checks the hooks a host app has into the wallet through the example host. These are its sound
 * and vibration switches, loyalty data sent to the mini-app, state callbacks from the cards page,
 * and the toolbar items that steer the mini-app sheet. Each test starts the host on a wallet file
 * and gets the expanded sheet and its behaviour from helpers in the main fragment's tests. It
 * drives the sheet's JavaScript bridge with ask, which idles afterwards. The reset restores the
 * host's static switches and config after every test.
 */
package at.privatra.sdk.ui.business

import android.content.Context
import android.os.Vibrator
import android.webkit.WebView
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.BCPaymentScreen
import at.privatra.sdk.ui.BCPaymentScreen.BCUICardsViewListener.BCUICardViewState
import at.privatra.sdk.ui.business.entities.BCUILoyaltyData
import at.privatra.sdk.ui.example.ExampleHost
import at.privatra.sdk.ui.example.ExampleHostActivity
import at.privatra.sdk.ui.features.cards.BCUICardsFragment
import at.privatra.sdk.ui.features.main.BCUIMainFragmentImplTest.Companion.expandedSheet
import at.privatra.sdk.ui.features.main.BCUIMainFragmentImplTest.Companion.idle
import at.privatra.sdk.ui.features.main.BCUIMainFragmentImplTest.Companion.startColoured
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowPausedAsyncTask

@RunWith(RobolectricTestRunner::class)
class BCUIRepositoryTest {
    @After
    fun reset() {
        ExampleHostActivity.sound = true
        ExampleHostActivity.vibration = true
        ExampleHostActivity.configure = { it }
    }

    /** The mini-app calls the JS bridge. */
    private fun ask(sheet: WebView, method: String) {
        val bridge = shadowOf(sheet).getJavascriptInterface("privatra")
        // Uses single, so a method name that is overloaded or missing throws; the method is
        // invoked with no arguments.
        bridge.javaClass.declaredMethods.single { it.name == method }.apply { isAccessible = true }.invoke(bridge)
        idle()
    }

    @Test
    fun theHostsSoundAndVibrationSwitchEachTheirOwn() {
        // AsyncTasks run inline, so the vibration has happened when ask returns.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        ExampleHostActivity.sound = false
        val activity = ExampleHost.start("host-surface-wallet.json").get()
        ask(expandedSheet(activity).first, "native_bc_vibrate")
        assertEquals(300L, shadowOf(activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).milliseconds)
        // With the host's sound switch off, the screen reports sound as unavailable, while the
        // vibration, still switched on, was done.
        assertFalse(BCPaymentScreen.isSoundAvailable())
    }

    @Test
    fun loyaltyDataOfTheHostReachesTheMiniAppAsJson() {
        val activity = ExampleHost.start("host-surface-wallet.json").get()
        activity.mainFragment.loyaltyData = BCUILoyaltyData().apply { addLoyaltyData("club", "C-77") }
        activity.mainFragment.customEndpoint = "https://api.example.test/"
        assertEquals("https://api.example.test/", activity.mainFragment.customEndpoint)
        val sheet = expandedSheet(activity).first
        ask(sheet, "native_bc_ask_loyalty")
        val call = shadowOf(sheet).lastLoadedUrl
        assertTrue(call, call.startsWith("javascript:set_loyalty_data("))
        // The script's argument is a JSON string literal: the tokenizer unquotes it, and the
        // resulting text is parsed again as the object holding the memberships.
        val text = JSONTokener(call.removePrefix("javascript:set_loyalty_data(").removeSuffix(");")).nextValue() as String
        val membership = JSONObject(text).getJSONArray("memberships").getJSONObject(0)
        assertEquals("club" to "C-77", membership.getString("identifier") to membership.getString("value"))
    }

    @Test
    fun theCardsPagesStatesReachTheHostsStateCallback() {
        val activity = ExampleHost.start("host-surface-wallet.json").get()
        val cardsPage = activity.mainFragment.childFragmentManager.primaryNavigationFragment as BCUICardsFragment
        val card = BCTokenManager.Instance.get().getCards(null)!!.first()
        // Startup callbacks are cleared, so the list holds only the events caused below.
        ExampleHostActivity.events.clear()
        // As the payment screen, the scanner and the card report them.
        cardsPage.onViewStateChanged(BCUICardViewState.SCAN)
        cardsPage.onCameraFlashStateChanged(true)
        cardsPage.onCameraFlashStateChanged(false)
        BCUIIRepository.getInstance().notifyQrCodeScanned(card)
        cardsPage.onViewStateChanged(BCUICardViewState.BLUEBUY)
        cardsPage.onViewStateChanged(BCUICardViewState.BARCODE)
        cardsPage.onViewStateChanged(BCUICardViewState.SCAN)
        cardsPage.onViewStateChanged(BCUICardViewState.BARCODE)
        BCUIIRepository.getInstance().notifyPaymentConfirmed(card)
        // Each view state change reports the state entered, then the one left. SCAN to BLUEBUY
        // gives onBluebuyStarted() then onQrCodeScanViewClosed(), BLUEBUY to BARCODE gives only
        // onBluebuyStopped(), and BARCODE adds no event of its own. The card appears by the
        // display name of the wallet's first card.
        assertEquals(listOf("onQrCodeScanViewOpened()", "onCameraFlashActivated()", "onCameraFlashDeactivated()",
            "onQrCodeScanned(Everyday Account)", "onBluebuyStarted()", "onQrCodeScanViewClosed()", "onBluebuyStopped()",
            "onQrCodeScanViewOpened()", "onQrCodeScanViewClosed()", "onPaymentConfirmed(Everyday Account)"), ExampleHostActivity.events)
    }

    @Test
    fun theHostsToolbarItemsGoBackAndCloseTheMiniAppSheet() {
        val activity = startColoured("host-surface-wallet.json")
        val (sheet, behavior) = expandedSheet(activity)
        // The user followed two links in the mini-app.
        listOf("sheet", "sheet/a", "sheet/b").forEach { shadowOf(sheet).pushEntryToHistory("https://wallet.example.test/$it") }
        ExampleHostActivity.events.clear()
        // Finishing a load with a back history makes the sheet override the host's toolbar with
        // the current entry as title, plus a back item and a close item.
        shadowOf(sheet).webViewClient.onPageFinished(sheet, sheet.url)
        idle()
        assertEquals("overrideNavigation(https://wallet.example.test/sheet/b, true, true)", ExampleHostActivity.events.last())
        val (back, close) = ExampleHostActivity.navigation
        assertTrue(back!!.clickListener.onMenuItemClick(RoboMenuItem()))
        idle()
        // Back steps the web view's history once and leaves the sheet expanded.
        assertEquals(1, shadowOf(sheet).goBackInvocations)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, behavior.state)
        assertTrue(close!!.clickListener.onMenuItemClick(RoboMenuItem()))
        idle()
        // Close collapses the sheet and hands the toolbar back to the host, without finishing the
        // activity.
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, behavior.state)
        assertEquals("resetNavigation()", ExampleHostActivity.events.last())
        assertFalse(activity.isFinishing)
    }
}
