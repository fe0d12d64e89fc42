/*
 * These Robolectric tests drive the cards page of the example host and check what the user sees
 * and what the host is told. Each test starts the host with a named JSON setup through
 * ExampleHost.start, lets the main looper run with CardsScreen.idle, and then finds views on the
 * BCPaymentScreen or on its card fragments and acts on them. CardsScreen reaches the payment
 * screen in three steps: the host's main fragment, then its primary navigation fragment, then that
 * page's single child. Cards are found through the pager adapter's registered fragments. Some
 * tests change state that outlives one call, such as ExampleHostActivity.configure or the
 * StandInData.PROPERTY system property, which is followed by StandInTill.reset().
 */
package at.privatra.sdk.ui

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.ViewPager
import at.privatra.sdk.standin.StandInData
import at.privatra.sdk.standin.StandInTill
import at.privatra.sdk.token.BCTransactionType
import at.privatra.sdk.ui.business.entities.BCUIConfigOptionals
import at.privatra.sdk.ui.example.ExampleHost
import at.privatra.sdk.ui.example.ExampleHostActivity
import at.privatra.sdk.ui.features.cards.BCUICardsFragment
import at.privatra.sdk.ui.features.webview.BCUIWebViewFragment
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The cards screen as the example host shows it, and what a user does on it. */
internal object CardsScreen {
    /**
     * Runs the main looper's tasks that fall due within the given span of looper time, 3 seconds
     * by default. Posted work, delays and animations then finish before an assertion reads the
     * views. Only the looper clock moves forward; no wall time passes.
     */
    fun idle(millis: Long = 3000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Fails with a ClassCastException when a web view page is on top instead of the cards page.
     * single() also throws unless the cards page has exactly one child fragment.
     */
    fun screen(activity: ExampleHostActivity): BCPaymentScreen =
        (page(activity) as BCUICardsFragment).childFragmentManager.fragments.single() as BCPaymentScreen

    /**
     * This is null when the main fragment has no primary navigation fragment set.
     */
    fun page(activity: ExampleHostActivity) = activity.mainFragment.childFragmentManager.primaryNavigationFragment

    /**
     * Positions follow pager order from 0, and the add-card page comes after every card, so it is
     * the last position.
     */
    fun card(activity: ExampleHostActivity, position: Int): BCFragmentCard =
        screen(activity).cardPagerAdapter.getRegisteredFragment(position)

    /** The url of the web view page the host shows now. */
    fun webPageUrl(activity: ExampleHostActivity): String? =
        (page(activity) as? BCUIWebViewFragment)?.arguments?.getString("EXTRA_URL")

    /**
     * performClick returns true only when a click listener ran, so this assertion also proves that
     * the view reacts to clicks. The looper then runs for 3 seconds of looper time.
     */
    fun click(view: View, id: Int) {
        assertTrue(view.findViewById<View>(id).performClick())
        idle()
    }

    /** Drags a finger over the view from one point to another, as a swipe. */
    fun drag(view: View, x0: Float, y0: Float, x1: Float, y1: Float) {
        // The down, move and up events share one down time, so the view reads them as a single
        // gesture. They are spaced 20 ms apart, and the move lands halfway between the two points.
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x0, y0, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, x1, y1, 0))
    }

    /** The user swipes the card's confirmation screen to pay. */
    fun approvePayment(activity: ExampleHostActivity, position: Int) {
        // The drag runs along the vertical middle of the approve view, from x = 10 to its full
        // width, so it covers almost the whole control.
        val swipe = card(activity, position).requireView().findViewById<View>(R.id.approve)
        drag(swipe, 10f, swipe.height / 2f, swipe.width.toFloat(), swipe.height / 2f)
        idle(1000)
    }

    /** Answers the shown alert with its positive button and returns its texts. */
    fun confirmAlert(): List<String> {
        // This is the dialog Robolectric saw shown last; the cast fails if that dialog is not an
        // AlertDialog. The texts are read before the click, because the positive button dismisses
        // the dialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val texts = ExampleHost.texts(dialog.window!!.decorView)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        return texts
    }
}

@RunWith(RobolectricTestRunner::class)
class BCPaymentScreenCardsTest {
    /**
     * The view pager inside the payment screen's own view, looked up again on each call so it
     * reflects the current screen.
     */
    private fun pager(activity: ExampleHostActivity) =
        CardsScreen.screen(activity).requireView().findViewById<ViewPager>(R.id.payment_screen_cards_viewpager)

    @Test
    fun thePagerShowsEveryCardAndTheAddCardPageAndASwipeChangesTheCard() {
        val activity = ExampleHost.start("cards-screen-browse.json").get()
        CardsScreen.idle()
        val screen = CardsScreen.screen(activity).requireView()
        val pager = pager(activity)
        val tabs = screen.findViewById<TabLayout>(R.id.payment_screen_cards_tablayout)
        // two cards and the add-card page; the remembered card is shown
        assertEquals(3, pager.adapter!!.count)
        // The page at position 2 is the add-card page, which comes after both cards, so its only
        // text is the button label.
        assertEquals(listOf("Add card"), ExampleHost.texts(CardsScreen.card(activity, 2).requireView()))
        assertEquals(1, pager.currentItem)
        assertEquals(3, tabs.tabCount)
        assertEquals(1, tabs.selectedTabPosition)
        // the mini-app page finishes loading and is told the shown card
        val web = screen.findViewById<WebView>(R.id.fragment_payment_screen_bottom_sheet_webview_pwa)
        // Calls the client's onPageFinished by hand because Robolectric's WebView loads no page.
        // The screen answers by loading a javascript: URL that carries the shown card as JSON, and
        // lastLoadedUrl reads that URL back.
        shadowOf(web).webViewClient.onPageFinished(web, web.url)
        CardsScreen.idle()
        assertEquals("javascript:switch_privatra_card(\"{\\\"card\\\":\\\"b\\\"}\");", shadowOf(web).lastLoadedUrl)

        // A drag from 20% to 90% of the pager's width moves right, which goes back one page, from
        // 1 to 0. The tab, the token handler's lastCardIndex and the mini-app page all have to
        // follow.
        CardsScreen.drag(pager, pager.width * 0.2f, 100f, pager.width * 0.9f, 100f)
        CardsScreen.idle()
        assertEquals(0, pager.currentItem)
        assertEquals(0, tabs.selectedTabPosition)
        assertEquals(0, BCUtilTokenHandler.getInstance().lastCardIndex)
        assertEquals("javascript:switch_privatra_card(\"{\\\"card\\\":\\\"a\\\"}\");", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun theHostsTopOptionsShapeTheTopAndPausingRunsTheTopBackgroundAnimation() {
        // Replaces the host's configuration with a copy whose optionals set the top colour and a
        // top padding of 120. The finally block puts back the identity function, so later tests in
        // the same JVM see the default.
        ExampleHostActivity.configure = { it.copy(optionals = object : BCUIConfigOptionals {
            override fun topBackgroundColor() = 0xFF1D3C78.toInt()
            override fun cardsTopPadding() = 120
            override fun userNotificationGranted() = false
            override fun overrideLocationData() = false
            override fun locationData() = null
        }) }
        try {
            val activity = ExampleHost.start("cards-screen-overlays.json").get()
            val screen = CardsScreen.screen(activity).requireView()
            val top = screen.findViewById<View>(R.id.payment_top_background)
            assertEquals(120, screen.findViewById<View>(R.id.payment_cards_top_padding).height)
            assertEquals(0xFF1D3C78.toInt(), (top.background as ColorDrawable).color)
            // the background grows behind the cards a second after the screen opens
            CardsScreen.idle(1500)
            // The card's expected height is 170/375 of the screen width in pixels, using integer
            // division. For a 750 px wide screen, 170 × 750 / 375 = 340, and with the 120 padding
            // the background is 460 high.
            val cardHeight = 170 * activity.resources.displayMetrics.widthPixels / 375
            assertEquals(View.VISIBLE, top.visibility)
            assertEquals(cardHeight + 120, top.height)

            // Pausing the main fragment runs the reverse animation, which shrinks the top
            // background to a height of 1 within a second of looper time.
            activity.mainFragment.pauseFragment()
            CardsScreen.idle(1000)
            assertEquals(1, top.height)
        } finally {
            ExampleHostActivity.configure = { it }
        }
    }

    @Test
    fun theOnboardingCardsProceedButtonContinuesOnboardingUntilItIsCompleted() {
        val activity = ExampleHost.start("cards-screen-onboarding.json").get()
        CardsScreen.idle()
        // Card 1's onboarding overlay opens its link outside the app. Robolectric records that
        // link as the next started activity instead of opening it.
        val external = CardsScreen.card(activity, 1).requireView().findViewById<View>(R.id.onboarding)
        assertEquals(listOf("Finish setting up your card.", "Continue", "Cancel setup"), ExampleHost.texts(external))
        CardsScreen.click(external, R.id.overlayButtonPrimary)
        assertEquals("https://bank.example.test/onboarding?card=REF-E", shadowOf(activity).nextStartedActivity.dataString)

        // Card 0's onboarding opens inside the host as a web view page. Its URL gains
        // uses_new_url_scheme=1, and both onboarding starts are reported to the host.
        CardsScreen.click(CardsScreen.card(activity, 0).requireView().findViewById(R.id.onboarding), R.id.overlayButtonPrimary)
        assertEquals("https://wallet.example.test/onboarding?card=REF-T&uses_new_url_scheme=1", CardsScreen.webPageUrl(activity))
        assertEquals(listOf("onOnboardingStarted()", "onOnboardingStarted()"), ExampleHostActivity.events.filter { it.startsWith("onOnboarding") })

        // the backend finishes the onboarding while the portal is open; the user comes back
        System.setProperty(StandInData.PROPERTY, javaClass.getResource("/cards-screen-onboarded.json")!!.path)
        StandInTill.reset()
        // Going back from the onboarding page lets the cards page read the switched setup. The
        // host is then told that onboarding finished for the card named Travel Card.
        activity.onBackPressed()
        CardsScreen.idle()
        assertTrue(ExampleHostActivity.events.contains("onOnboardingCompleted(Travel Card)"))
    }

    @Test
    fun theOnboardingCardsCancelButtonAsksAndThenRemovesTheCard() {
        val activity = ExampleHost.start("cards-screen-onboarding.json").get()
        CardsScreen.idle()
        // The secondary button on card 0's onboarding overlay does not remove the card at once; it
        // first shows a confirmation alert.
        CardsScreen.click(CardsScreen.card(activity, 0).requireView().findViewById(R.id.onboarding), R.id.overlayButtonSecondary)
        assertEquals(listOf("Cancel setup?", "The card you started to set up is removed from this device.", "Cancel", "OK"),
            CardsScreen.confirmAlert())
        // the card is gone from the pager and the backend; another card is left
        assertEquals(2, pager(activity).adapter!!.count)
        assertEquals("Bank Card", CardsScreen.card(activity, 0).card.displayName)
        assertEquals(listOf("e"), BCUtilTokenHandler.getInstance().getCards(null).map { it.id })
        assertFalse(ExampleHostActivity.events.contains("onLastCardDeleted()"))
        assertNull(CardsScreen.webPageUrl(activity))
    }

    @Test
    fun theSuspendedCardOpensItsPageAndDeletingItTellsTheHostTheLastCardIsGone() {
        val activity = ExampleHost.start("cards-screen-suspended.json").get()
        CardsScreen.idle()
        val suspended = CardsScreen.card(activity, 0).requireView().findViewById<View>(R.id.suspended)
        assertEquals(listOf("This card is suspended.", "More information", "Delete card"), ExampleHost.texts(suspended))
        CardsScreen.click(suspended, R.id.overlayButtonPrimary)
        // The suspended card's more-information link comes from a string resource, not from the
        // card's data.
        assertEquals(activity.getString(R.string.privatra_sdk_ui_card_suspended_url), CardsScreen.webPageUrl(activity))

        activity.onBackPressed()
        CardsScreen.idle()
        // After going back to the cards page, the overlay view is looked up again from card 0's
        // view.
        CardsScreen.click(CardsScreen.card(activity, 0).requireView().findViewById(R.id.suspended), R.id.overlayButtonSecondary)
        assertEquals(listOf("Delete card?", "The suspended card is removed from this device.", "Cancel", "OK"), CardsScreen.confirmAlert())
        // Deleting the only card leaves just the add-card page. The host then hears
        // onLastCardDeleted exactly once.
        assertEquals(1, pager(activity).adapter!!.count)
        assertTrue(BCUtilTokenHandler.getInstance().getCards(null).isEmpty())
        assertEquals(listOf("onLastCardDeleted()"), ExampleHostActivity.events.filter { it.startsWith("onLast") })
    }

    @Test
    fun whenTheWalletTurnsToShowTheAddCardPageItsCardsComeBeforeIt() {
        val activity = ExampleHost.start("cards-screen-overlays.json").get()
        CardsScreen.idle()
        // The setup file is switched after the screen is open, and updateCards makes the screen
        // read the cards again.
        System.setProperty(StandInData.PROPERTY, javaClass.getResource("/standin-backend.json")!!.path)
        StandInTill.reset()
        CardsScreen.screen(activity).updateCards()
        CardsScreen.idle()
        val count = pager(activity).adapter!!.count
        // Whatever number of cards the new setup has, the pager shows one page per card plus the
        // add-card page at the end.
        assertEquals(BCUtilTokenHandler.getInstance().getCards(null).size + 1, count)
        assertEquals(listOf("Add card"), ExampleHost.texts(CardsScreen.card(activity, count - 1).requireView()))
    }

    @Test
    fun withoutTheCardsPagesListenerTheSuspendedCardsInformationAndTheTorchDoNothing() {
        val activity = ExampleHost.start("cards-screen-suspended.json").get()
        CardsScreen.idle()
        // With the listener removed, the suspended overlay's primary button opens no web page, so
        // webPageUrl stays null.
        CardsScreen.screen(activity).unregisterBCUICardsViewListener(null)
        CardsScreen.click(CardsScreen.card(activity, 0).requireView().findViewById(R.id.suspended), R.id.overlayButtonPrimary)
        assertNull(CardsScreen.webPageUrl(activity))
        // As the scanner tells when its torch goes off.
        CardsScreen.screen(activity).onCameraFlashStateChanged(false)
    }

    @Test
    fun leavingWhileTheScannerClosesEndsQuietly() {
        // Started without a setup name, which gives back the controller, so the test can drive the
        // activity's lifecycle itself.
        val host = ExampleHost.start()
        val card = CardsScreen.card(host.get(), 0)
        assertTrue(ScannerSteps.openScanner(card) != null)
        // The scan button is clicked again while the scanner is open, with no idling in between.
        // The host is then torn down, so the work posted by the click only runs after destroy. The
        // test passes if that throws nothing and the card fragment is no longer added.
        card.requireView().findViewById<View>(R.id.cardview_button_open_scanner).performClick()
        host.pause().stop().destroy()
        CardsScreen.idle()
        assertFalse(card.isAdded)
    }

    @Test
    fun theAddCardPagesButtonOpensTheNewCardPage() {
        val activity = ExampleHost.start("cards-screen-suspended.json").get()
        CardsScreen.idle()
        // With one suspended card, position 1 is the add-card page. Its button opens the new-card
        // page inside the host and reports an onboarding start.
        CardsScreen.click(CardsScreen.card(activity, 1).requireView(), R.id.default_card_add_button)
        assertEquals("https://wallet.example.test/cards/new?wallet=&uses_new_url_scheme=1", CardsScreen.webPageUrl(activity))
        assertTrue(ExampleHostActivity.events.contains("onOnboardingStarted()"))
    }

    @Test
    fun theLoyaltyNotificationShowsAsAColouredCardOpensItsUrlAndHidesWhileAPaymentIsPending() {
        val activity = ExampleHost.start("cards-screen-browse.json").get()
        CardsScreen.idle()
        val banner = CardsScreen.screen(activity).requireView().findViewById<CardView>(R.id.payment_screen_loyalty_notification)
        val message = banner.findViewById<TextView>(R.id.loyalty_message)
        val icon = banner.findViewById<View>(R.id.loyalty_icon)
        assertEquals(View.VISIBLE, banner.visibility)
        assertEquals("You have 120 bonus points", message.text.toString())
        assertEquals(0xFFFFE082.toInt(), banner.cardBackgroundColor.defaultColor)
        assertEquals(View.GONE, icon.visibility)

        StandInTill.pushLoyaltyNotification("Double points today", "#C8E6C9", "#1B5E20",
            "drawable://" + R.drawable.privatra_sdk_ui_ic_alert, "https://wallet.example.test/double")
        CardsScreen.idle()
        // the icon loads on the image loader's own thread
        for (i in 0 until 50) { if (icon.visibility == View.VISIBLE) break; Thread.sleep(100); CardsScreen.idle(100) }
        assertEquals(View.VISIBLE, icon.visibility)
        assertEquals("Double points today", message.text.toString())
        assertEquals(0xFFC8E6C9.toInt(), banner.cardBackgroundColor.defaultColor)
        assertEquals(0xFF1B5E20.toInt(), message.currentTextColor)

        // a till asks the shown card for a payment with tips: the banner gives way until it is paid
        StandInTill.requestPayment("98230000000000000012", 1000, "EUR", "EUR", "Shop", intArrayOf(10, 15, 20), BCTransactionType.ECM)
        CardsScreen.idle()
        assertEquals(View.INVISIBLE, banner.visibility)
        CardsScreen.approvePayment(activity, 1)
        assertEquals(View.VISIBLE, banner.visibility)

        banner.performClick()
        CardsScreen.idle()
        assertEquals("https://wallet.example.test/double", CardsScreen.webPageUrl(activity))
    }

    @Test
    fun backOnTheCardsPageTheLoyaltyBannerShowsAgain() {
        val activity = ExampleHost.start().get()
        CardsScreen.idle()
        // Clicks the banner by its id, searched from the screen's root view.
        CardsScreen.click(CardsScreen.screen(activity).requireView(), R.id.payment_screen_loyalty_notification)
        assertEquals("https://wallet.example.test/points", CardsScreen.webPageUrl(activity))
        activity.onBackPressed()
        CardsScreen.idle()
        val banner = CardsScreen.screen(activity).requireView().findViewById<View>(R.id.payment_screen_loyalty_notification)
        assertEquals(listOf("You have 120 bonus points"), ExampleHost.texts(banner))
    }

    @Test
    fun theFirstOpeningWithAnActiveCardShowsTheHintAtTheScanButtonOnce() {
        val activity = ExampleHost.start("cards-screen-browse.json", hint = true).get()
        CardsScreen.idle()
        // The hint is a dialog-overlay fragment found by its tag in the activity's own fragment
        // manager.
        val hint = activity.supportFragmentManager.findFragmentByTag("privatra_sdk_ui_dialog_overlay") as BCFragmentDialogOverlay
        val overlay = hint.requireView().findViewById<BCWidgetOverlay>(R.id.privatra_sdk_ui_dialog_overlay_layout)
        assertEquals(listOf("Tap the scan button to scan QR codes with your card."), ExampleHost.texts(hint.requireView()))
        // the circle left undimmed is round the shown card's scan button
        val scanButton = CardsScreen.card(activity, 1).requireView().findViewById<View>(R.id.cardview_button_open_scanner)
        val at = IntArray(2).also { scanButton.getLocationOnScreen(it) }
        // The check uses screen coordinates: the centre of the scan button must lie inside the
        // circle that the overlay leaves undimmed.
        assertTrue(overlayCircle(overlay).contains(at[0] + scanButton.width / 2, at[1] + scanButton.height / 2))

        // A tap on the overlay closes the hint and removes its fragment.
        overlay.performClick()
        CardsScreen.idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("privatra_sdk_ui_dialog_overlay"))
    }

    @Test
    fun theHintIsGivenOnlyWithAnActiveCardAndOnlyOnce() {
        // no active card: no hint, and it is kept for later
        var activity = ExampleHost.start("cards-screen-onboarding.json", hint = true).get()
        CardsScreen.idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("privatra_sdk_ui_dialog_overlay"))
        // All three starts happen in one test, so the record that the hint was given carries over
        // from one ExampleHost.start to the next.
        activity = ExampleHost.start("cards-screen-browse.json", hint = true).get()
        CardsScreen.idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("privatra_sdk_ui_dialog_overlay") != null)
        // opened again: the hint was given
        activity = ExampleHost.start("cards-screen-browse.json", hint = true).get()
        CardsScreen.idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("privatra_sdk_ui_dialog_overlay"))
    }

    /**
     * Reads the overlay's private scanCircle field through reflection. If that field is renamed or
     * changes type, this helper breaks.
     */
    private fun overlayCircle(overlay: BCWidgetOverlay) =
        BCWidgetOverlay::class.java.getDeclaredField("scanCircle").apply { isAccessible = true }.get(overlay) as android.graphics.Rect
}
