/*
 * Robolectric tests of the vending-machine (BlueBuy) flow on the example host's cards. Each test
 * starts the host from a JSON data file and reaches BlueBuy through the card's scanner, either by
 * the manual button or by a decoded connect code. It then picks rows in the BlueBuy list and
 * swipes the approve button. It checks the texts of the card's box, the dialogs and the host
 * events recorded in ExampleHostActivity.events. Every helper advances the main looper after it
 * acts, so each assertion sees the screen that the step produced.
 */
package at.privatra.sdk.ui

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import at.privatra.sdk.standin.StandInData
import at.privatra.sdk.token.BCCardMenu
import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.example.ExampleHost
import at.privatra.sdk.ui.example.ExampleHostActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BCFragmentBlueBuyTest {
    /**
     * ScannerSteps is an object shared with BCFragmentScannerTest, so both classes open the
     * scanner, idle the looper and read dialogs the same way.
     */
    private val steps = ScannerSteps

    /** The host on a device with Bluetooth LE and location, the camera allowed. */
    private fun start(data: String = "standin-backend.json", bluetooth: Boolean = true): ExampleHostActivity {
        // The features are set on the started activity's package manager; BlueBuy reads them
        // later, when the manual button is tapped, not at launch.
        val activity = ExampleHost.start(data).get()
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, bluetooth)
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION, true)
        // With the camera granted, opening the scanner shows its view at once instead of stopping
        // at the permission request.
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA)
        return activity
    }

    /** Opens the scanner and taps its manual vending machine button. */
    private fun manual(card: BCFragmentCard) {
        // openScanner returns null when no scanner fragment was added; the !! then fails the test
        // at this step instead of at a later lookup.
        steps.openScanner(card)!!.requireView().findViewById<View>(R.id.fragment_scanner_manual).performClick()
        steps.idle()
    }

    /**
     * Yields null both when the card has no BlueBuy child and when it has more than one; the tests
     * assert null after the unsupported and cancelled paths.
     */
    private fun blueBuy(card: BCFragmentCard) = card.childFragmentManager.fragments.filterIsInstance<BCFragmentBlueBuy>().singleOrNull()

    private fun choose(card: BCFragmentCard, item: String) {
        // Only rows that the RecyclerView has laid out are searched. single() throws unless
        // exactly one row's first text starts with item; for example "Water" matches
        // "Water\n€1.50".
        val list = blueBuy(card)!!.requireView().findViewById<RecyclerView>(R.id.fragment_bluebuy_recyclerview)
        (0 until list.childCount).map { list.getChildAt(it) }.single { ExampleHost.texts(it).first().startsWith(item) }.performClick()
        steps.idle()
    }

    private fun swipeToPay(card: BCFragmentCard) {
        // Sends a down, move, up sequence across the approve button. For a 300 px wide button it
        // goes down at x 10 and moves and lifts at x 300, all at half the button's height.
        val button = card.requireView().findViewById<View>(R.id.approve)
        val y = button.height / 2f
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to button.width.toFloat(), MotionEvent.ACTION_UP to button.width.toFloat())
            .forEach { (action, x) -> button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0)) }
        // The wait is 2000 ms instead of the default 1000 ms, which gives the payment time to go
        // through before the result screen is read.
        steps.idle(2000)
    }

    /** What the card's box shows (the BlueBuy page or the payment screens). */
    private fun texts(card: BCFragmentCard) = ExampleHost.texts(card.requireView().findViewById(R.id.cardview_bluecodebox_container)).map { it.trim() }

    @Test
    fun aVendingMachineDropsTheProductPaidWithTheCard() {
        val activity = start()
        // card-1 is the card that can pay at machines in this data; card-2, used below, is
        // refused.
        val card = steps.card(activity, "card-1")
        manual(card)
        // The first text is the page header and the remaining texts are the machines, in data
        // order.
        assertEquals(listOf("Choose a vending machine", "Snack Corner", "Coffee Point"), texts(card))
        choose(card, "Snack Corner")
        assertEquals(listOf("Choose a product", "Water\n€1.50", "Chocolate bar\n€2.20"), texts(card))
        choose(card, "Chocolate bar")
        assertEquals(listOf("Example Vending", "€2.20", "Swipe to pay", "›"), texts(card))
        swipeToPay(card)
        // The amount and merchant share one view, hence the line break in one entry.
        assertEquals(listOf("Enjoy your product", "€2.20\nExample Vending"), texts(card))
        // containsAll checks neither the order nor other recorded events. The amount is in cents:
        // 220 matches the €2.20 shown.
        assertTrue(ExampleHostActivity.events.containsAll(listOf("onBluebuyStarted()", "onBluebuyStopped()",
            "didRequestUserConfirmation(VMT)", "paymentDidSucceed(220, EUR, null, Example Vending)")))
    }

    @Test
    fun aScannedConnectCodeConnectsToItsMachineOnlyOnABlueBuyCard() {
        val activity = start()
        val card = steps.card(activity, "card-1")
        // A connect code skips the machine list and opens the product list of the machine named by
        // ssid.
        steps.decode(steps.openScanner(card)!!, "https://wallet.example.test/connect?ssid=vm-coffee-02")
        assertEquals(listOf("Choose a product", "Espresso\n€1.80", "Cappuccino\n€2.90"), texts(card))

        val savings = steps.card(activity, "card-2")
        // On the savings card no BlueBuy fragment is added; the box shows why instead.
        steps.decode(steps.openScanner(savings)!!, "https://wallet.example.test/connect?ssid=VM-COFFEE-02")
        assertEquals(null, blueBuy(savings))
        assertEquals(listOf("Not supported", "This card cannot pay at vending machines.\nVending machines cannot be paid by direct debit."),
            texts(savings))
    }

    @Test
    fun aMachineOutOfReachShowsTheConnectionError() {
        val activity = start()
        val card = steps.card(activity, "card-1")
        manual(card)
        // The listed machine goes out of reach (the stand-in connects only machines still in its data).
        StandInData.get().getJSONArray("vendingMachines").remove(0)
        // The list still offers the removed machine, so choosing it attempts a connection, and
        // that connection fails.
        choose(card, "Snack Corner")
        assertEquals(listOf("Vending machine payment failed", "Vending machine Snack Corner is out of reach"), texts(card))
    }

    @Test
    fun aRefusedPaymentShowsTheError() {
        // This data file makes the payment on card-p end refused.
        val activity = start("bluebuy-preview-card.json")
        val card = steps.card(activity, "card-p")
        manual(card)
        choose(card, "Snack Corner")
        choose(card, "Water")
        swipeToPay(card)
        assertEquals(listOf("Vending machine payment failed", "Payment failed"), texts(card))
    }

    @Test
    fun bluebuyNeedsBluetoothAndTheLocationOn() {
        // Without Bluetooth LE the box shows the unsupported text and no dialog appears.
        var card = steps.card(start(bluetooth = false), "card-1")
        manual(card)
        steps.idle()
        assertEquals(listOf("Not supported", "This device has no Bluetooth."), texts(card))

        val activity = start()
        // With location off, tapping manual shows a dialog that offers the location settings.
        shadowOf(activity.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        card = steps.card(activity, "card-1")
        manual(card)
        assertEquals(listOf("Location is off", "Turn on location services to find vending machines nearby.", "Cancel", "Open settings"), steps.dialogTexts())
        steps.click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE)
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // The scanner is opened again so that the manual button raises the same dialog once more,
        // this time answered with Cancel.
        steps.openScanner(card)
        manual(card)
        steps.click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE)
        assertEquals(null, blueBuy(card))
        // Counts every onBluebuyStopped() gathered so far in this test.
        assertEquals(2, ExampleHostActivity.events.count { it == "onBluebuyStopped()" })

        // A device without location: Bluetooth switched on is enough to find the machines.
        val noLocation = start()
        // With the location feature absent and the adapter enabled, the machines are listed
        // without any location dialog.
        shadowOf(noLocation.packageManager).setSystemFeature(PackageManager.FEATURE_LOCATION, false)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        card = steps.card(noLocation, "card-1")
        manual(card)
        assertEquals(listOf("Choose a vending machine", "Snack Corner", "Coffee Point"), texts(card))
    }

    @Test
    fun onALockedWalletBlueBuyShowsOnlyItsHeaderAndTheAppCanLeaveAndComeBack() {
        // ExampleHost.start(...) returns the controller here, so the test can later pause and
        // resume the activity.
        val host = ExampleHost.start()
        val activity = host.get()
        // The user locks the wallet (the card menu's "Lock wallet" row).
        BCTokenManager.Instance.get().requestCardMenuItemsForCard(null, object : BCTokenManager.BCTokenResultCallback<BCCardMenu> {
            override fun onResult(result: BCCardMenu) = result.walletSection.items.single { it.displayTitle == "Lock wallet" }.customActionBlock!!.invoke()
            override fun onError(error: BCTokenException) {}
        })
        val card = steps.card(activity, "card-1")
        manual(card)
        // Only the header shows; no machine rows are listed.
        assertEquals(listOf("Choose a vending machine"), texts(card))
        // The user leaves the app and comes back.
        host.pause().resume()
        steps.idle()
        // Reaching RESUMED shows the pause and resume cycle with BlueBuy open completed without
        // the activity getting stuck.
        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
    }
}
