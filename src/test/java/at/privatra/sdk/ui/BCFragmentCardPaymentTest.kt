/*
 * Robolectric tests of paying at a till from the example host. They cover barcode display, tip
 * choice, confirmation by swipe or by the host, success and failure screens, sound, vibration and
 * host events. Each test calls start() to launch the host, then uses StandInTill to request a
 * payment with the number the card shows. It acts on the card and then advances the main looper by
 * whole seconds. Media players and the AsyncTask executor are set up before every test, and the
 * host's static sound and vibration flags are restored after every test.
 */
package at.privatra.sdk.ui

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Looper
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import at.privatra.sdk.standin.StandInTill
import at.privatra.sdk.token.StandInWallet.Payment.Status
import at.privatra.sdk.token.BCMerchantTokenState
import at.privatra.sdk.token.BCTransactionType
import at.privatra.sdk.ui.example.ExampleHost
import at.privatra.sdk.ui.example.ExampleHostActivity
import at.privatra.sdk.ui.features.menu.BCUICardMenuFragment
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.time.Duration

/** Paying at a till from the example host: barcode, confirmation with tips, results, host callbacks. */
@RunWith(RobolectricTestRunner::class)
class BCFragmentCardPaymentTest {
    /**
     * Set by start(); each test must call start() before any helper that reads the screen.
     */
    private lateinit var activity: ExampleHostActivity
    /**
     * Filled through the create listener, so an empty list means no sound was set up for the
     * payment.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()

    @Before
    fun soundAndVibration() {
        // Every media file reports a 100 ms duration and no preparation delay, so playback needs
        // no real file.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        ShadowMediaPlayer.setCreateListener { _, player -> players.add(player) }
        // AsyncTasks run on the calling thread as soon as they are executed, so their results are
        // ready when the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
    }

    @After
    fun restoreHost() {
        // The flags are static on the host activity; one test turns them off, and they would
        // otherwise stay off for later tests.
        ExampleHostActivity.sound = true
        ExampleHostActivity.vibration = true
    }

    private fun start(data: String = "standin-backend.json") {
        activity = ExampleHost.start(data).get()
    }

    /**
     * Follows the main fragment's primary navigation fragment to its only child; single() throws
     * if more than one page is stacked there.
     */
    private val screen get() = activity.mainFragment.childFragmentManager.primaryNavigationFragment!!
        .childFragmentManager.fragments.single() as BCPaymentScreen

    private fun card(position: Int = 0) = screen.cardPagerAdapter.getRegisteredFragment(position)

    /** The texts of the card's box (barcode or payment screens), or of the whole card. */
    private fun texts(position: Int = 0) = ExampleHost.texts(card(position).privaTraBox)

    private fun cardTexts(position: Int = 0) = ExampleHost.texts(card(position).requireView())

    /**
     * Advances the main looper by whole seconds, default 1. Posted delays that fall in that window
     * run.
     */
    private fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** The till asks for a payment with the number the card at this position shows. */
    private fun pay(position: Int, amount: Int, tipping: IntArray? = null, merchant: String = "Example Shop") =
        StandInTill.requestPayment(texts(position).single(), amount, "EUR", "€", merchant, tipping,
            BCTransactionType.ECM).also { idle() }

    /** Drags the swipe button's knob to the end of its track, as the user confirms. */
    private fun swipe(position: Int = 0) {
        val button = card(position).requireView().findViewById<ViewGroup>(R.id.approve)
        // The knob is the button's second child. The touch starts on the knob's centre and ends at
        // the track's end.
        val knob = button.getChildAt(1)
        fun touch(action: Int, x: Float) =
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, button.height / 2f, 0))
        touch(MotionEvent.ACTION_DOWN, knob.x + knob.width / 2f)
        touch(MotionEvent.ACTION_MOVE, button.width.toFloat())
        touch(MotionEvent.ACTION_UP, button.width.toFloat())
        idle()
    }

    /** Taps a header button of the card with a finger: a button that is not clickable ignores it. */
    private fun tap(id: Int) {
        // dispatchTouchEvent goes through the view's clickable state, whereas performClick would
        // fire the listener regardless.
        val button = card().requireView().findViewById<View>(id)
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        idle()
    }

    /**
     * The view pager takes the down event only while paging is allowed, so false means swiping
     * between cards is locked.
     */
    private val pagingEnabled get() = activity.findViewById<View>(R.id.payment_screen_cards_viewpager)
        .onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))

    private val vibrated get() = shadowOf(activity.getSystemService(Vibrator::class.java)).milliseconds > 0

    /**
     * Returns the events since the last call, because the list is cleared after it is copied.
     * resetNavigation() is dropped from the copy.
     */
    private fun events() = ExampleHostActivity.events.filter { it != "resetNavigation()" }.also { ExampleHostActivity.events.clear() }

    private fun color(id: Int) = ContextCompat.getColor(activity, id)

    @Test
    fun theCardShowsItsBarcodeAndTheTillPaysWithTheCodeItReads() {
        // Without a connection the card does not wait for the fresh code before it shows a number.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
            .setActiveNetworkInfo(null)
        start()
        // The box's first child is the barcode group: an image of the code, then the number text
        // below it.
        val barcode = card().privaTraBox.getChildAt(0) as ViewGroup
        val bitmap = ((barcode.getChildAt(0) as ImageView).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // ZXing decodes the drawn bitmap, which proves that the image is a readable CODE_128 of
        // the card's code.
        val read = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        assertEquals(BarcodeFormat.CODE_128, read.barcodeFormat)
        assertEquals("98230001234567890123", read.text)
        // The number below is the fresh code's short code, once the backend has answered.
        assertEquals(StandInTill.getShownBarcode("card-1").takeLast(6), (barcode.getChildAt(1) as TextView).text.toString())

        // 990 cents shows as €9.90 on the confirmation screen.
        StandInTill.requestPayment(read.text, 990, "EUR", "€", "Bakery", null, BCTransactionType.ECM)
        idle()
        assertTrue(texts().toString(), texts().containsAll(listOf("Bakery", "€9.90", "Swipe to pay")))
    }

    @Test
    fun swipingApprovesWithTheChosenTipAndTheCardReturnsToItsBarcodeForTheNextPayment() {
        start()
        val barcode = texts()
        val first = pay(0, 1234, intArrayOf(10, 15, 20))
        // The tips are percentages of 1234 cents, rounded to ten cents. 10 % is 123.4 and shows
        // €1.20, 15 % is 185.1 and shows €1.90, and 20 % is 246.8 and shows €2.50.
        assertTrue(cardTexts().toString(), cardTexts().containsAll(listOf("Example Shop", "€12.34", "€0", "€1.20", "€1.90", "€2.50")))
        // 15 % is preselected, so the swipe below pays a 190 cent tip: 1234 + 190 = 1424, shown as
        // €14.24.
        assertTrue(card().requireView().findViewById<RadioButton>(R.id.button15).isChecked)
        // Paging stays locked while a payment waits for confirmation.
        assertFalse(pagingEnabled)
        swipe()
        assertEquals(Status.SUCCEEDED, StandInTill.getPayment(first).status)
        assertEquals(190, StandInTill.getPayment(first).tip)
        assertTrue(texts().toString(), texts().containsAll(listOf("Payment successful", "€14.24\nExample Shop", "Tip: €1.90")))
        // One player with a data source means the success sound was set up once.
        assertTrue(players.single().dataSource != null)
        assertTrue(vibrated)
        // assertEquals on the list checks the order of the host callbacks as well as their
        // presence.
        assertEquals(listOf("requestPaymentConfirmation(1234, EUR, €, Example Shop, true)", "didRequestUserConfirmation(ECM)",
            "onPaymentConfirmed(Everyday Account)", "paymentDidSucceed(Everyday Account)",
            "paymentDidSucceed(1424, EUR, €, Example Shop)"), events())

        // After five seconds the result screen gives way to the same barcode texts, and paging is
        // allowed again.
        idle(5)
        assertEquals(barcode, texts())
        assertTrue(pagingEnabled)
        val second = pay(0, 2000, intArrayOf(10, 15, 20))
        // For 2000 cents the same percentages give 200, 300 and 400 cents exactly.
        assertTrue(cardTexts().toString(), cardTexts().containsAll(listOf("€20.00", "€0", "€2.00", "€3.00", "€4.00")))
        // 15 % is chosen again for the new payment.
        swipe()
        assertEquals(300, StandInTill.getPayment(second).tip)
        assertTrue(texts().toString(), texts().containsAll(listOf("€23.00\nExample Shop", "Tip: €3.00")))
    }

    @Test
    fun afterAPaymentsResultTheCardsScanAndMenuButtonsWorkAgain() {
        start()
        pay(0, 800)
        swipe()
        // While the result shows, the buttons stay off.
        tap(R.id.cardview_button_open_scanner)
        // The tap hits a button that is not clickable while the result shows, so no scanner opens.
        assertEquals(null, ScannerSteps.scanner(card()))
        idle(5)
        // After the five-second result screen the same tap opens the scanner.
        tap(R.id.cardview_button_open_scanner)
        assertTrue(ScannerSteps.scanner(card()) != null)
        tap(R.id.cardview_button_open_menu)
        Page.idle()
        assertTrue(Page.page(activity) is BCUICardMenuFragment)
    }

    @Test
    fun theHostConfirmsWithItsTipOrDeclinesAndTheCardShowsTheOutcome() {
        start()
        val tipped = pay(0, 1234, intArrayOf(10, 15, 20))
        // The host confirms with its own tip of 275 cents instead of a preset: 1234 + 275 = 1509,
        // shown as €15.09.
        ExampleHostActivity.confirmation!!.first(275)
        idle()
        assertEquals(275, StandInTill.getPayment(tipped).tip)
        assertTrue(texts().toString(), texts().containsAll(listOf("€15.09\nExample Shop", "Tip: €2.75")))
        assertTrue(events().containsAll(listOf("onPaymentConfirmed(Everyday Account)", "paymentDidSucceed(1509, EUR, €, Example Shop)")))

        idle(5)
        val declined = pay(0, 4550, intArrayOf(10, 15, 20), "Cafe")
        // The host declines: the payment is cancelled and the box shows the amount without any
        // tip.
        ExampleHostActivity.confirmation!!.second()
        idle()
        assertEquals(Status.CANCELLED, StandInTill.getPayment(declined).status)
        assertEquals(listOf("The payment was not completed.", "€45.50\nCafe"), texts())
        // Only the request and the confirmation prompt are recorded; no success or failure
        // callback follows a decline.
        assertEquals(listOf("requestPaymentConfirmation(4550, EUR, €, Cafe, true)", "didRequestUserConfirmation(ECM)"), events())
        idle(5)
        // A payment without tipping after a tipping one carries no tip.
        val plain = pay(0, 800)
        // Confirmed with a tip of 0, the payment succeeds with no tip left over from the tipped
        // payments before it.
        ExampleHostActivity.confirmation!!.first(0)
        idle()
        assertEquals(Status.SUCCEEDED, StandInTill.getPayment(plain).status)
        assertEquals(0, StandInTill.getPayment(plain).tip)
    }

    @Test
    fun aPaymentOverTheCardsLimitEndsOnTheFailureScreenSilentlyWhenTheHostSaysSo() {
        ExampleHostActivity.sound = false
        ExampleHostActivity.vibration = false
        start()
        val refused = pay(1, 4500, intArrayOf(10, 15, 20), "Big Shop")
        // The 20 % button is chosen on the card at position 1: 20 % of 4500 is 900, which brings
        // the total to 5400 cents.
        card(1).requireView().findViewById<View>(R.id.button20).performClick()
        swipe(1)
        // The tip takes it over the card's limit of 50.00.
        assertEquals(Status.FAILED, StandInTill.getPayment(refused).status)
        assertEquals(900, StandInTill.getPayment(refused).tip)
        assertEquals(listOf("Payment failed", "€54.00\nThe amount exceeds the card's limit"), texts(1))
        // With the host's sound and vibration off, no player is created and the vibrator never
        // runs.
        assertTrue(players.isEmpty())
        assertFalse(vibrated)
        assertTrue(events().containsAll(listOf("paymentDidFail(Savings Card)", "paymentDidFail(5400, EUR, €, The amount exceeds the card's limit)")))
    }

    @Test
    fun withoutCardCallbacksOnlyThePaymentCallbackHearsThePayment() {
        start("bcfragmentcard-payment.json")
        pay(0, 500)
        swipe()
        // Compared with the tipping test, requestPaymentConfirmation and the amount-carrying
        // paymentDidSucceed are absent. The exact list also fixes the order.
        assertEquals(listOf("didRequestUserConfirmation(ECM)", "onPaymentConfirmed(Plain Card)", "paymentDidSucceed(Plain Card)"), events())
    }

    @Test
    fun anExpiredBarcodeShowsTheTimeoutBoxWhoseTapLeavesTheHost() {
        start()
        // What the barcode loader's timer does once the barcode's lifetime is over.
        BCUtilBarcodeTimeoutManager.setBarcodeTimeout("card-1", System.currentTimeMillis() - 240_000)
        screen.onBarcodeExpired("card-1")
        screen.onBarcodeExpired("card-2")
        idle()
        assertEquals(listOf("Barcode expired", "For your security the barcode is no longer valid. Tap to get a new one."), texts())
        assertFalse(texts(1).contains("Barcode expired"))
        // Paging stays locked while the timeout box shows.
        assertFalse(pagingEnabled)
        card().privaTraBox.performClick()
        // A tap on the timeout box finishes the host activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aMerchantTokenUpdateShowsOnTheCardAndReachesTheHost() {
        start()
        StandInTill.pushMerchantTokenUpdate("card-1", BCMerchantTokenState.ACTIVE, "Merchant token", "Being activated")
        idle()
        // The update is shown in the card's single child fragment. It is looked up again after
        // each update instead of being kept.
        var update = card().childFragmentManager.fragments.single().requireView()
        assertEquals(listOf("Merchant token", "Being activated"), ExampleHost.texts(update))
        // ACTIVE shows a blue background with the progress visible and the icon hidden.
        assertEquals(color(R.color.blue_code_blue), (update.background as ColorDrawable).color)
        assertEquals(View.VISIBLE, update.findViewById<View>(R.id.progress).visibility)
        assertEquals(View.INVISIBLE, update.findViewById<View>(R.id.icon).visibility)

        StandInTill.pushMerchantTokenUpdate("card-1", BCMerchantTokenState.INACTIVE, "Merchant token", "Not active")
        idle()
        update = card().childFragmentManager.fragments.single().requireView()
        // INACTIVE turns the background red and swaps the progress for the icon.
        assertEquals(color(R.color.blue_code_red), (update.background as ColorDrawable).color)
        assertEquals(View.INVISIBLE, update.findViewById<View>(R.id.progress).visibility)
        assertEquals(View.VISIBLE, update.findViewById<View>(R.id.icon).visibility)
        // Each pushed update reaches the host once, in push order.
        assertEquals(listOf("didReceiveMerchantTokenUpdate(ACTIVE)", "didReceiveMerchantTokenUpdate(INACTIVE)"), events())
    }

    @Test
    fun theInfoScreenShowsTheTextAndTheMachine() {
        start()
        // As the BlueBuy fragment does once a vending machine is connected.
        card().showPaymentInfo("Select a product", "Connected to Snack Corner", true)
        idle()
        assertEquals(listOf("Select a product", "Connected to Snack Corner"), texts())
    }
}
