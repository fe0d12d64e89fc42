/*
 * Robolectric tests of the overlays that cards-screen-overlays.json puts on the cards. They cover
 * when each overlay appears, how its type colours it, what its buttons open, and how it is hidden
 * and shown again. Views are found by id inside the card fragment at a pager position, through
 * CardsScreen's helpers. Whether a card's scanner button is clickable shows whether an overlay is
 * blocking the card.
 */
package at.privatra.sdk.ui

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import at.privatra.sdk.standin.StandInTill
import at.privatra.sdk.token.BCTransactionType
import at.privatra.sdk.ui.example.ExampleHost
import at.privatra.sdk.ui.example.ExampleHostActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The backend's overlays on the cards (cards-screen-overlays.json: warning, blocker, onboard, after payment). */
@RunWith(RobolectricTestRunner::class)
class BCFragmentCardOverlayTest {
    /**
     * Looks up the card fragment at this pager position on each call, so the view belongs to the
     * current fragment.
     */
    private fun overlay(activity: ExampleHostActivity, position: Int): View =
        CardsScreen.card(activity, position).requireView().findViewById(R.id.overlay)

    /**
     * The tests read isClickable of this button: it turns false while an overlay covers the card.
     */
    private fun scanner(activity: ExampleHostActivity, position: Int): View =
        CardsScreen.card(activity, position).requireView().findViewById(R.id.cardview_button_open_scanner)

    @Test
    fun anImmediateOverlayShowsAtOnceAndAPaymentSuccessOneAfterAPayment() {
        val activity = ExampleHost.start("cards-screen-overlays.json").get()
        CardsScreen.idle()
        // The card at position 0 shows its overlay right after start, without any user step.
        assertEquals(listOf("New terms", "Please read them.", "Read", "Later"), ExampleHost.texts(overlay(activity, 0)))
        assertFalse(scanner(activity, 0).isClickable)
        // Position 3 holds the after-payment overlay, hidden until a payment succeeds.
        assertEquals(View.GONE, overlay(activity, 3).visibility)

        // Amounts are in cents, so 1000 is €10.00, and the number passed is the one this card's
        // payment is made with.
        StandInTill.requestPayment("98230000000000000004", 1000, "EUR", "€", "Shop", null, BCTransactionType.ECM)
        CardsScreen.idle()
        CardsScreen.approvePayment(activity, 3)
        // The overlay does not appear at once on approval; it appears only after the wait below.
        assertEquals(View.GONE, overlay(activity, 3).visibility)
        CardsScreen.idle(1500)
        assertEquals(listOf("Thanks", "Later"), ExampleHost.texts(overlay(activity, 3)))
    }

    @Test
    fun warningsAndBlockersLookAsTheirTypeSays() {
        val activity = ExampleHost.start("cards-screen-overlays.json").get()
        CardsScreen.idle()
        val blue = ContextCompat.getColor(activity, R.color.blue_code_blue)
        val red = ContextCompat.getColor(activity, R.color.blue_code_red)
        val warning = overlay(activity, 0)
        val blocker = overlay(activity, 1)
        // The type decides both the title colour and the background drawable: blue and the warning
        // drawable for a warning, red and the error drawable for a blocker.
        assertEquals(blue, warning.findViewById<TextView>(R.id.overlayTitle).currentTextColor)
        assertEquals(R.drawable.privatra_sdk_ui_overlay_warning, shadowOf(warning.background).createdFromResId)
        assertEquals(red, blocker.findViewById<TextView>(R.id.overlayTitle).currentTextColor)
        assertEquals(R.drawable.privatra_sdk_ui_overlay_error, shadowOf(blocker.background).createdFromResId)
        // a warning has a badge to bring it back; a blocker has none
        assertEquals(View.VISIBLE, CardsScreen.card(activity, 0).requireView().findViewById<View>(R.id.cardview_button_overlay).visibility)
        assertEquals(View.GONE, CardsScreen.card(activity, 1).requireView().findViewById<View>(R.id.cardview_button_overlay).visibility)
        // a button is shown only for an action it can do
        assertEquals(View.GONE, overlay(activity, 2).findViewById<View>(R.id.overlayButtonSecondary).visibility)
    }

    @Test
    fun theButtonsOpenTheirTargetOrHideTheOverlayButNeverABlocker() {
        val activity = ExampleHost.start("cards-screen-overlays.json").get()
        CardsScreen.idle()
        // internal browser: the web view page, always over https
        CardsScreen.click(overlay(activity, 0), R.id.overlayButtonPrimary)
        // The internal target opens the host's web view page instead of starting another activity.
        assertEquals("https://wallet.example.test/terms", CardsScreen.webPageUrl(activity))
        // Back leaves the web view page so that the next overlay's button can be tapped on the
        // cards screen.
        activity.onBackPressed()
        CardsScreen.idle()
        // external browser
        CardsScreen.click(overlay(activity, 1), R.id.overlayButtonPrimary)
        // The external target is handed to another activity, and the URL travels as the intent's
        // data.
        assertEquals("https://bank.example.test/help", shadowOf(activity).nextStartedActivity.dataString)
        // onboard with a deep link: the link as it is
        CardsScreen.click(overlay(activity, 2), R.id.overlayButtonPrimary)
        assertEquals("privatra-example://verify", shadowOf(activity).nextStartedActivity.dataString)
        // hide: the warning goes and the card can scan again; the blocker stays
        CardsScreen.click(overlay(activity, 0), R.id.overlayButtonSecondary)
        // Hiding the warning also gives the card back its scanner button.
        assertEquals(View.GONE, overlay(activity, 0).visibility)
        assertTrue(scanner(activity, 0).isClickable)
        CardsScreen.click(overlay(activity, 1), R.id.overlayButtonSecondary)
        // The secondary button has no effect on the blocker, which stays visible.
        assertEquals(View.VISIBLE, overlay(activity, 1).visibility)
    }

    @Test
    fun theBadgeAndASwipeUpToggleTheOverlay() {
        val activity = ExampleHost.start("cards-screen-overlays.json").get()
        CardsScreen.idle()
        val card = CardsScreen.card(activity, 0).requireView()
        val overlay = overlay(activity, 0)
        // The drag runs from 80 % down to 10 % of the overlay's height, which is an upward swipe;
        // it hides the overlay just as its secondary button does.
        CardsScreen.drag(overlay, overlay.width / 2f, overlay.height * 0.8f, overlay.width / 2f, overlay.height * 0.1f)
        CardsScreen.idle()
        assertEquals(View.GONE, overlay.visibility)
        assertTrue(scanner(activity, 0).isClickable)

        // The badge shows the overlay again, and the overlay blocks the scanner again.
        CardsScreen.click(card, R.id.cardview_button_overlay)
        assertEquals(View.VISIBLE, overlay.visibility)
        assertFalse(scanner(activity, 0).isClickable)
        CardsScreen.idle(1000)
        CardsScreen.click(card, R.id.cardview_button_overlay)
        assertEquals(View.GONE, overlay.visibility)
    }
}
