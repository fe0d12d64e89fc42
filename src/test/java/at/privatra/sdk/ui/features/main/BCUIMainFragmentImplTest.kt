/*
 * Exercises the main fragment that hosts the cards page. It covers back handling across the web
 * view page's history and the mini-app sheet, the top colour surviving a saved-state restore, and
 * forwarding an acknowledgement. It also covers collapsing the top background when the process
 * stops, and FLAG_SECURE on windows for each data file. The companion helpers idle(),
 * startColoured and expandedSheet are also used by other test classes. startColoured changes the
 * host's shared configure hook and one test installs an RxJava scheduler handler, so both are
 * undone after every test.
 */
package at.privatra.sdk.ui.features.main

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import at.privatra.sdk.standin.StandInTill
import at.privatra.sdk.token.BCAcknowledgeType
import at.privatra.sdk.token.BCNotificationType
import at.privatra.sdk.ui.BCPaymentScreen
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.entities.BCUIConfigOptionals
import at.privatra.sdk.ui.example.ExampleHost
import at.privatra.sdk.ui.example.ExampleHostActivity
import at.privatra.sdk.ui.features.cards.BCUICardsFragment
import at.privatra.sdk.ui.features.webview.BCUIWebViewFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BCUIMainFragmentImplTest {
    companion object {
        /**
         * Advances the main looper's clock by two seconds, running every task that falls due in
         * that time, such as posted animations and fragment transactions.
         */
        fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        /** Starts the host with a top background colour (the cards page animates it before it opens a page). */
        fun startColoured(data: String, link: String? = null): ExampleHostActivity {
            // Only the top colour is set; every other option returns null or false.
            ExampleHostActivity.configure = { it.copy(optionals = object : BCUIConfigOptionals {
                override fun topBackgroundColor() = Color.BLUE
                override fun cardsTopPadding(): Int? = null
                override fun userNotificationGranted() = false
                override fun overrideLocationData() = false
                override fun locationData() = null
            }) }
            // The idle lets the start-up work posted on the main looper finish before the caller
            // inspects the screen.
            return ExampleHost.start(data, link).get().also { idle() }
        }

        /** The cards page's mini-app sheet, loaded and expanded as the page asks (native_bc_app_focus). */
        fun expandedSheet(activity: ExampleHostActivity): Pair<WebView, BottomSheetBehavior<View>> {
            idle()
            val cardsPage = activity.mainFragment.childFragmentManager.primaryNavigationFragment as BCUICardsFragment
            val screen = (cardsPage.childFragmentManager.fragments.single() as BCPaymentScreen).requireView()
            val sheet = screen.findViewById<WebView>(R.id.fragment_payment_screen_bottom_sheet_webview_pwa)
            // No page load runs here, so the client's page-finished callback is invoked directly
            // before the bridge is used.
            shadowOf(sheet).webViewClient.onPageFinished(sheet, sheet.url)
            val bridge = shadowOf(sheet).getJavascriptInterface("privatra")
            // The bridge object comes back untyped, so its method is looked up and made accessible
            // by reflection, then called as the page would call it.
            bridge.javaClass.getDeclaredMethod("native_bc_app_focus").apply { isAccessible = true }.invoke(bridge)
            idle()
            return sheet to BottomSheetBehavior.from(screen.findViewById<View>(R.id.payment_screen_bottom_sheet_container))
        }
    }

    @After
    fun reset() {
        ExampleHostActivity.configure = { it }
        // Removes the IO scheduler handler installed in
        // goingToTheBackgroundCollapsesTheTopBackground.
        RxJavaPlugins.reset()
    }

    @Test
    fun backStepsThroughTheWebViewPagesHistoryThenLeavesIt() {
        val activity = startColoured("host-surface-wallet.json", "privatra-example://lookup?data=https://wallet.example.test/news")
        val main = activity.mainFragment
        val page = main.childFragmentManager.primaryNavigationFragment as BCUIWebViewFragment
        val web = page.requireView().findViewById<WebView>(R.id.webviewPWA)
        // The user followed a link on the page: the WebView's history holds two pages.
        shadowOf(web).pushEntryToHistory("https://wallet.example.test/news")
        shadowOf(web).pushEntryToHistory("https://wallet.example.test/news/2")
        // The first back is handled by the WebView stepping back once, and the web view page stays
        // on top.
        assertTrue(main.onBackPressed())
        assertEquals(1, shadowOf(web).goBackInvocations)
        idle()
        assertTrue(main.childFragmentManager.primaryNavigationFragment is BCUIWebViewFragment)
        // The second back pops the web view page, leaving the cards page and one back-stack entry.
        assertTrue(main.onBackPressed())
        idle()
        assertTrue(main.childFragmentManager.primaryNavigationFragment is BCUICardsFragment)
        assertEquals(1, main.childFragmentManager.backStackEntryCount)
    }

    @Test
    fun backCollapsesTheExpandedSheetAndAtTheLastPageTellsTheHostToFinish() {
        val activity = startColoured("host-surface-wallet.json")
        val (_, behavior) = expandedSheet(activity)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, behavior.state)
        // The main fragment consumes the first back by collapsing the expanded sheet, so the
        // activity keeps running.
        assertTrue(activity.mainFragment.onBackPressed())
        idle()
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, behavior.state)
        assertFalse(activity.isFinishing)
        // With nothing left for the fragment to undo, the activity's own back finishes it.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aMainFragmentTheSystemRestoresKeepsTheHostsTopColour() {
        val activity = startColoured("host-surface-wallet.json")
        val state = activity.supportFragmentManager.saveFragmentInstanceState(activity.mainFragment)
        // A fresh fragment given only the saved state must still show the blue top background
        // after the replace.
        val restored = BCUIMainFragmentImpl().apply { setInitialSavedState(state) }
        activity.supportFragmentManager.beginTransaction().replace(R.id.container, restored).commitNow()
        idle()
        assertEquals(Color.BLUE, (restored.requireView().findViewById<View>(R.id.payment_top_background).background as ColorDrawable).color)
    }

    @Test
    fun theHostAcknowledgesANotification() {
        val activity = ExampleHost.start("host-surface-wallet.json").get()
        // Called directly on the fragment, without any dialog, the acknowledgement still lands in
        // the till under id 5.
        activity.mainFragment.acknowledgeNotification(5, BCAcknowledgeType.CANCEL)
        assertEquals(BCAcknowledgeType.CANCEL, StandInTill.getAcknowledgement(5))
    }

    @Test
    fun goingToTheBackgroundCollapsesTheTopBackground() {
        // IO work then runs at once on the calling thread, so the effect of the stop event can be
        // checked after idle().
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // The process is moved to started before the host starts, so the later ON_STOP is a real
        // transition.
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        val activity = startColoured("host-surface-wallet.json")
        val top = activity.findViewById<View>(R.id.payment_top_background)
        val shown = top.layoutParams.height
        assertTrue(shown > 1)
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        idle()
        // Collapsed means a height of exactly one pixel, against the larger height read at start.
        assertEquals(1, top.layoutParams.height)
    }

    @Test
    fun screenshotsAreBlockedOnTheWindowAndDialogsExceptInStagingAndSandbox() {
        // Each pair holds a data file and whether its windows must carry FLAG_SECURE; each
        // iteration starts its own host.
        for ((data, secure) in listOf("host-surface-wallet.json" to true, "host-surface-staging.json" to false, "host-surface-sandbox.json" to false)) {
            val activity = ExampleHost.start(data).get()
            // A notification brings up a dialog, so the dialog's window can be checked as well as
            // the activity's.
            StandInTill.pushNotification(1, "Hello", "World", BCNotificationType.ALERT)
            ExampleHost.idle()
            val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single().dialog!!
            for (window in listOf(activity.window, dialog.window!!)) {
                // The data file is the assertion message, naming the case that failed.
                assertEquals(data, secure, window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
            }
        }
    }
}
