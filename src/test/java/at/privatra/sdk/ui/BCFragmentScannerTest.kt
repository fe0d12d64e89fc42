/*
 * Robolectric tests of the card's QR scanner, plus ScannerSteps, the helpers that
 * BCFragmentBlueBuyTest also uses. The helpers open the scanner from a card and answer the runtime
 * camera request as the system would. They feed decoded codes into the barcode view's result
 * handler and read and tap the latest dialog. Private framework members are reached through
 * reflection. Every helper idles the main looper after acting, so callers can assert right away.
 * The tests cover a promo code, each kind of scan answer, a refused camera and the typed code on
 * staging.
 */
package at.privatra.sdk.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.app.Dialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import at.privatra.sdk.ui.example.ExampleHost
import at.privatra.sdk.ui.example.ExampleHostActivity
import at.privatra.sdk.ui.features.vas.BCUIOverlayWebViewFragment
import at.privatra.sdk.ui.features.webview.BCUIWebViewFragment
import at.privatra.sdk.ui.libraries.com.journeyapps.barcodescanner.Lib__DecoratedBarcodeView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Steps of the scanner jobs, shared with BCFragmentBlueBuyTest. */
internal object ScannerSteps {
    /**
     * Advances the main looper by ms milliseconds, 1000 by default, which runs any posted work due
     * in that window.
     */
    fun idle(ms: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Follows the host's navigation: the main fragment's primary navigation fragment, then its
     * only child, which must be the payment screen.
     */
    fun paymentScreen(activity: ExampleHostActivity) =
        activity.mainFragment.childFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.single() as BCPaymentScreen

    /**
     * Takes the first card fragment whose card id matches; it throws NoSuchElementException when
     * no card has that id.
     */
    fun card(activity: ExampleHostActivity, id: String) =
        paymentScreen(activity).childFragmentManager.fragments.filterIsInstance<BCFragmentCard>().first { it.card?.id == id }

    /** Taps the card's scanner button (a device's clock is long past the button's 1 s debounce). */
    fun openScanner(card: BCFragmentCard): BCFragmentScanner? {
        idle()
        card.requireView().findViewById<View>(R.id.cardview_button_open_scanner).performClick()
        // The idle after the click lets the scanner fragment's transaction commit before the
        // lookup below.
        idle()
        return scanner(card)
    }

    /**
     * Null when the scanner is closed or was never added.
     */
    fun scanner(card: BCFragmentCard) = card.childFragmentManager.fragments.filterIsInstance<BCFragmentScanner>().singleOrNull()

    /** Answers the pending permission request as the system does when the user chose in its dialog. */
    fun answerPermission(activity: ExampleHostActivity, grant: Boolean) {
        // Reads the request the activity last made. When grant is set, the permissions are granted
        // before the answer arrives, so checks made while handling the answer see them granted.
        val request = shadowOf(activity).lastRequestedPermission
        if (grant) shadowOf(activity).grantPermissions(*request.requestedPermissions)
        // Builds the result intent the way the system's permission dialog does. Every requested
        // permission gets the same result, all granted or all denied.
        val answer = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                IntArray(request.requestedPermissions.size) { if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED })
        // dispatchRequestPermissionsResult is private in Activity, so it is called through
        // reflection. It routes the answer by request code to the fragment that asked.
        Activity::class.java.getDeclaredMethod("dispatchRequestPermissionsResult", Int::class.java, Intent::class.java)
            .apply { isAccessible = true }.invoke(activity, request.requestCode, answer)
        idle()
    }

    /** Hands decoded codes to the barcode view as its decoder thread does. */
    fun decode(scanner: BCFragmentScanner, vararg texts: String) {
        val view = scanner.requireView().findViewById<Lib__DecoratedBarcodeView>(R.id.fragment_scanner_camera_preview).barcodeView
        // resultHandler is a private field of BarcodeView; posting to it is how the view's decoder
        // thread reports a found code.
        val handler = BarcodeView::class.java.getDeclaredField("resultHandler").apply { isAccessible = true }.get(view) as Handler
        // Each text becomes one zxing_decode_succeeded message holding a QR_CODE Result with no
        // raw bytes or points. The messages are queued in order and handled in the idle below.
        texts.forEach { Message.obtain(handler, com.google.zxing.client.android.R.id.zxing_decode_succeeded,
            BarcodeResult(Result(it, null, null, BarcodeFormat.QR_CODE), null)).sendToTarget() }
        idle()
    }

    /**
     * Only a dialog that is still showing counts; a dismissed dialog or no dialog yields an empty
     * list.
     */
    fun dialogTexts(): List<String> = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { ExampleHost.texts(it.window!!.decorView) } ?: emptyList()

    /**
     * Works only for androidx AlertDialogs; the staging test taps a framework AlertDialog
     * directly.
     */
    fun click(dialog: Dialog, button: Int) {
        (dialog as AlertDialog).getButton(button).performClick()
        idle()
    }
}

@RunWith(RobolectricTestRunner::class)
class BCFragmentScannerTest {
    private val steps = ScannerSteps

    @Test
    fun aScannedPromoCodeIsAcceptedAndTheScannerCloses() {
        // The camera is not granted here, so opening the scanner starts the permission request
        // that is answered below.
        val activity = ExampleHost.start("standin-backend.json").get()
        val card = steps.card(activity, "card-1")
        val scanner = steps.openScanner(card)!!
        assertTrue(ExampleHost.texts(card.requireView()).contains("Point the camera at a QR code"))
        steps.answerPermission(activity, grant = true)

        val flash = scanner.requireView().findViewById<View>(R.id.fragment_scanner_flash)
        // Two taps turn the flash on and then off, which records one activated and one deactivated
        // event.
        flash.performClick()
        flash.performClick()
        // One decode a request: the camera's next code is not handled.
        steps.decode(scanner, "welcome5", "SUMMER-CAFE")

        // The accepted code closes the scanner and brings the card's box back, with no dialog
        // shown.
        assertEquals(null, steps.scanner(card))
        assertTrue(card.requireView().findViewById<View>(R.id.cardview_bluecodebox).isShown)
        assertEquals(emptyList<String>(), steps.dialogTexts())
        // The whole event list is compared, so the order and the absence of a second
        // onQrCodeScanned() are checked too.
        assertEquals(listOf("resetNavigation()", "onQrCodeScanViewOpened()", "onCameraFlashActivated()", "onCameraFlashDeactivated()",
            "onQrCodeScanned(Everyday Account)", "onQrCodeScanViewClosed()"), ExampleHostActivity.events)
    }

    @Test
    fun theUiActsOnEachAnswerToAScannedCode() {
        // Each case starts a fresh host so that no dialog or page is left over from the case
        // before. Every case ends with the scanner closed.
        fun scan(code: String, fromMiniApp: Boolean = false): ExampleHostActivity {
            val activity = ExampleHost.start("standin-backend.json").get()
            shadowOf(activity).grantPermissions(Manifest.permission.CAMERA)
            val card = steps.card(activity, "card-1")
            if (fromMiniApp) {
                // The mini-app path calls native_bc_scan_code on the bottom sheet web view's
                // privatra JavaScript interface, which opens the scanner without the card's
                // button.
                val sheet = steps.paymentScreen(activity).requireView().findViewById<WebView>(R.id.fragment_payment_screen_bottom_sheet_webview_pwa)
                val bridge = shadowOf(sheet).getJavascriptInterface("privatra")
                bridge.javaClass.getMethod("native_bc_scan_code").apply { isAccessible = true }.invoke(bridge)
                steps.idle()
            } else {
                steps.openScanner(card)
            }
            steps.decode(steps.scanner(card)!!, code)
            assertEquals(null, steps.scanner(card))
            return activity
        }

        // SILENT: the code asks for a payment, which the card then shows for confirmation.
        var activity = scan("PR-7001", fromMiniApp = true)
        assertTrue(ExampleHost.texts(steps.card(activity, "card-1").requireView()).containsAll(listOf("Example Shop", "€24.90")))
        assertTrue(ExampleHostActivity.events.contains("onQrCodeScanViewClosed()"))
        // WEBVIEW: the web view page with the URL.
        activity = scan("https://wallet.example.test/promo/1")
        val page = activity.mainFragment.childFragmentManager.primaryNavigationFragment
        assertTrue(page is BCUIWebViewFragment)
        assertEquals("https://wallet.example.test/promo/1", page!!.requireArguments().getString("EXTRA_URL"))
        // WEBVIEW_INTERNAL: the overlay web view with the mini-app's URL.
        activity = scan("miniapp:parking?spot=12")
        // The overlay web view is added to the payment screen under the tag OverlayWebView.
        val overlay = steps.paymentScreen(activity).childFragmentManager.findFragmentByTag("OverlayWebView") as BCUIOverlayWebViewFragment
        assertEquals("https://wallet.example.test/miniapps/parking/?spot=12",
            shadowOf(overlay.requireView().findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        // ERROR: the invalid-code alert.
        scan("https://elsewhere.example.org/")
        assertEquals(listOf("Invalid code", "This code is not valid.", "OK"), steps.dialogTexts())
    }

    @Test
    fun aRefusedCameraClosesTheScannerAfterTheExplanationOrTheSettings() {
        val activity = ExampleHost.start("standin-backend.json").get()
        val card = steps.card(activity, "card-1")

        // Refused before: the explanation first, then the system's request; refused again.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        steps.openScanner(card)
        assertEquals(listOf("Example host needs the camera", "The camera is used to scan QR codes.", "Cancel", "Next"), steps.dialogTexts())
        steps.click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE)
        steps.answerPermission(activity, grant = false)
        // A denial after the explanation closes the scanner without any further dialog.
        assertEquals(null, steps.scanner(card))

        // Refused for good: the way to the settings, from which the user comes back without it.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false)
        steps.openScanner(card)
        steps.answerPermission(activity, grant = false)
        assertEquals(listOf("Example host needs the camera", "Allow Example host to use the camera in the settings to scan QR codes.",
            "Cancel", "Open settings"), steps.dialogTexts())
        steps.click(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE)
        // The settings are started for a result; the scanner waits for that result before it
        // closes.
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        // The user returns from the settings with RESULT_CANCELED and the camera still refused, so
        // the scanner closes.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        steps.idle()
        assertEquals(null, steps.scanner(card))
        // Each refusal closes the scanner once, hence two close events.
        assertEquals(2, ExampleHostActivity.events.count { it == "onQrCodeScanViewClosed()" })
    }

    @Test
    fun onStagingACodeTypedAfterFiveTapsTakesTheScanPath() {
        val activity = ExampleHost.start("scanner-staging.json").get()
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA)
        val card = steps.card(activity, "card-s")
        val scanner = steps.openScanner(card)!!
        // Five taps on the camera text open an input dialog on the staging data.
        repeat(5) { scanner.requireView().findViewById<View>(R.id.fragment_scanner_camera_text).performClick() }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.privatra_sdk_ui_dialog_input_text).setText("WELCOME5")
        (dialog as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        steps.idle()
        assertEquals(null, steps.scanner(card))
        // The typed code is handled as a scanned one: the scanner closes and the host hears
        // onQrCodeScanned for the staging card.
        assertTrue(ExampleHostActivity.events.contains("onQrCodeScanned(Staging Card)"))
    }
}
