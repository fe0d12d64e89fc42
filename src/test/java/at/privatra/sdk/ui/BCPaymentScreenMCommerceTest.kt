package at.privatra.sdk.ui

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import at.privatra.sdk.standin.StandInTill
import at.privatra.sdk.token.StandInWallet.Payment.Status
import at.privatra.sdk.ui.CardsScreen.approvePayment
import at.privatra.sdk.ui.CardsScreen.card
import at.privatra.sdk.ui.CardsScreen.idle
import at.privatra.sdk.ui.CardsScreen.screen
import at.privatra.sdk.ui.example.ExampleHost
import at.privatra.sdk.ui.example.ExampleHostActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Paying for a shop app that opened the example host with its link (M-Commerce). */
@RunWith(RobolectricTestRunner::class)
class BCPaymentScreenMCommerceTest {
    /**
     * JUnit makes a new test object for each test, so each test builds its own manager here.
     */
    private val session = BCMCommerceManager.Builder.create()

    @After
    fun endSession() {
        session.finishMCommerceSession()
    }

    /** The shop app's link to the wallet, with the links that return to the shop. */
    private fun link(shape: String, query: String) =
        "privatra-example://$shape?$query&x-success=shop://paid&x-error=shop://failed&x-cancel=shop://cancelled"

    /** The link the wallet opened to return to the shop. */
    private fun returned(activity: ExampleHostActivity) = shadowOf(activity).nextStartedActivity?.data

    /**
     * The texts of the confirmation box on the card at that position; the tests read the merchant
     * and the amount from its first two entries.
     */
    private fun box(activity: ExampleHostActivity, position: Int) = ExampleHost.texts(card(activity, position).privaTraBox)

    @Test
    fun aBarcodeRequestIsConfirmedWithTheOnlyActiveCardAndTheTokenGoesBackToTheShop() {
        val activity = ExampleHost.start("host-surface-wallet.json",
            link("request-barcode", "mcomToken=MC-1&merchant=Corner%20Shop&price=1250&currency=EUR")).get()
        idle()
        // The price is given in cents, so 1250 shows as €12.50.
        assertEquals(listOf("Corner Shop", "€12.50"), box(activity, 0).take(2))
        assertTrue(ExampleHostActivity.events.contains("requestPaymentConfirmation(1250, EUR, null, Corner Shop, false)"))
        approvePayment(activity, 0)
        val paid = returned(activity)!!
        assertEquals("shop://paid", paid.toString().substringBefore('?'))
        // The success link returns the request's mcomToken as the receipt and carries a tip sum
        // that is not empty.
        assertEquals("MC-1", paid.getQueryParameter("receipt"))
        assertFalse(paid.getQueryParameter("tippSum").isNullOrEmpty())
        assertFalse(session.isMCommerceSession)
    }

    @Test
    fun aPaymentRequestGoesThroughTheBackendWithTheCardTheUserPicks() {
        val activity = ExampleHost.start("standin-backend.json", link("payment-request", "code=PR-7001")).get()
        idle()
        val view = screen(activity).requireView()
        assertEquals(listOf("Choose the card to pay with", "Everyday Account", "Savings Card"), ExampleHost.texts(view))
        // Tapping the second cell of the card list picks the second card, which moves the pager to
        // position 1.
        assertTrue(view.findViewById<RecyclerView>(R.id.fragment_cardselect_recyclerview).getChildAt(1).performClick())
        idle()
        assertEquals(1, view.findViewById<ViewPager>(R.id.payment_screen_cards_viewpager).currentItem)
        assertEquals(listOf("Example Shop", "€24.90"), box(activity, 1).take(2))
        assertTrue(ExampleHostActivity.events.contains("requestPaymentConfirmation(2490, EUR, €, Example Shop, false)"))
        approvePayment(activity, 1)
        // The shop gets back the code the card showed.
        assertEquals("shop://paid?receipt=&tippSum=" + StandInTill.getShownBarcode("card-2"), returned(activity).toString())
        assertFalse(session.isMCommerceSession)
    }

    @Test
    fun theShopHearsAnErrorWithoutAnActiveCardAndACancelWhenTheUserLeaves() {
        val lonely = ExampleHost.start("cards-screen-suspended.json", link("request-barcode", "mcomToken=MC-1&price=100&currency=EUR")).get()
        // No idling is needed here: with only a suspended card, the error goes back to the shop
        // during start, and the session is already over.
        assertEquals("shop://failed?errorMessage=NO_ACTIVE_CARD", returned(lonely).toString())
        assertFalse(session.isMCommerceSession)

        val host = ExampleHost.start("standin-backend.json", link("request-barcode", "mcomToken=MC-1&price=100&currency=EUR"))
        assertTrue(session.isMCommerceSession)
        // Pausing the host before the user confirms sends the cancel link and ends the session.
        host.pause()
        assertEquals("shop://cancelled", returned(host.get()).toString())
        assertFalse(session.isMCommerceSession)
    }

    @Test
    fun aMissingOrBadPriceIsAskedAsNothing() {
        // One run has no price at all, and the other has 12.50, which has a decimal point. Both
        // show as €0. The session is finished between runs so that the next start opens a new one.
        for (price in listOf("", "&price=12.50")) {
            val activity = ExampleHost.start("host-surface-wallet.json",
                link("request-barcode", "mcomToken=MC-1&merchant=Corner%20Shop&currency=EUR$price")).get()
            idle()
            assertEquals(listOf("Corner Shop", "€0"), box(activity, 0).take(2))
            session.finishMCommerceSession()
        }
    }

    @Test
    fun theShopHearsACancelWhenTheUserDeclines() {
        val activity = ExampleHost.start("host-surface-wallet.json",
            link("request-barcode", "mcomToken=MC-1&merchant=Corner%20Shop&price=1250&currency=EUR")).get()
        idle()
        // ExampleHostActivity.confirmation holds a pair handed to the host; this test calls its
        // second to decline the payment.
        ExampleHostActivity.confirmation!!.second()
        idle()
        assertEquals("shop://cancelled", returned(activity).toString())
        assertEquals("The payment was not completed.", box(activity, 0).first())
        assertFalse(session.isMCommerceSession)
    }

    @Test
    fun aPaymentRequestTheBackendRefusesOrDropsEndsWithAnErrorForTheShop() {
        var activity = ExampleHost.start("standin-backend.json", link("payment-request", "code=PR-0000")).get()
        idle()
        assertTrue(screen(activity).requireView().findViewById<RecyclerView>(R.id.fragment_cardselect_recyclerview).getChildAt(0).performClick())
        idle()
        // Code PR-0000 is refused once a card is picked, and the user sees a dialog starting with
        // Invalid code.
        assertEquals("Invalid code", ScannerSteps.dialogTexts().firstOrNull())
        session.finishMCommerceSession()

        activity = ExampleHost.start("standin-backend.json", link("payment-request", "code=PR-7001")).get()
        idle()
        val list = screen(activity).requireView().findViewById<RecyclerView>(R.id.fragment_cardselect_recyclerview)
        // A tap on a cell while the list is updated picks no card.
        list.adapter!!.notifyDataSetChanged()
        assertTrue(list.getChildAt(1).performClick())
        idle()
        assertTrue(list.getChildAt(1).performClick())
        idle()
        // The backend ends the payment before the user swipes.
        BCUtilTokenHandler.getInstance().cancelPayment(1001, StandInTill.getShownBarcode("card-2"))
        approvePayment(activity, 1)
        val failed = returned(activity)!!
        assertEquals("shop://failed", failed.toString().substringBefore('?'))
        assertEquals("Payment 1001 is already CANCELLED", failed.getQueryParameter("errorMessage"))
        assertEquals(Status.CANCELLED, StandInTill.getPayment(1001).status)
        assertFalse(session.isMCommerceSession)
    }

    @Test
    fun aCardRemovedWhileTheUserChoosesIsNoCardToPayWith() {
        val activity = ExampleHost.start("standin-backend.json", link("payment-request", "code=PR-7001")).get()
        idle()
        // The card is removed and the screen reloads its cards, so a tap on the second cell starts
        // no payment 1001.
        BCUtilTokenHandler.getInstance().removeCard("REF-2002", null)
        screen(activity).updateCards()
        idle()
        assertTrue(screen(activity).requireView().findViewById<RecyclerView>(R.id.fragment_cardselect_recyclerview).getChildAt(1).performClick())
        idle()
        assertEquals(null, StandInTill.getPayment(1001))
    }
}
