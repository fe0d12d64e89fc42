/*
 * Checks under Robolectric how a location request from the mini-app in the cards page's
 * bottom-sheet WebView is handled while another app's foreground service is listed as running. The
 * page's privatra JavaScript bridge is called through reflection, and the main looper is idled.
 * The test then expects that only coarse location was asked for and that refusing it leaves no
 * dialog text.
 */
package at.privatra.sdk.ui.presentation.viewservices

import android.Manifest
import android.app.ActivityManager
import android.content.ComponentName
import android.webkit.WebView
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.ScannerSteps
import at.privatra.sdk.ui.example.ExampleHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BCUIPermissionServiceTest {
    @Test
    fun aKotlinPageAsksWithOtherAppsDrawingOverItAndIsRefusedForGood() {
        val activity = ExampleHost.start("standin-backend.json").get()
        // The shadow activity manager reports one running foreground service of another package,
        // the case the test name calls other apps drawing over the page.
        shadowOf(activity.getSystemService(ActivityManager::class.java)).setServices(listOf(ActivityManager.RunningServiceInfo().apply {
            foreground = true
            service = ComponentName("com.example.bubbles", "com.example.bubbles.ChatHeads")
        }))
        // The mini-app in the sheet of the cards page (a Kotlin location page) asks for the location.
        val sheet = ScannerSteps.paymentScreen(activity).requireView().findViewById<WebView>(R.id.fragment_payment_screen_bottom_sheet_webview_pwa)
        val bridge = shadowOf(sheet).getJavascriptInterface("privatra")
        // The bridge method is looked up by name, made accessible and invoked without arguments,
        // as the page's script would call it.
        bridge.javaClass.getMethod("native_bc_ask_geo").apply { isAccessible = true }.invoke(bridge)
        // Runs the work the call left queued on the main looper, so the request exists before it
        // is read.
        ScannerSteps.idle()

        // Only ACCESS_COARSE_LOCATION is requested, not fine location.
        assertEquals(listOf(Manifest.permission.ACCESS_COARSE_LOCATION), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        ScannerSteps.answerPermission(activity, grant = false)
        // After the refusal no dialog text is showing.
        assertEquals(emptyList<String>(), ScannerSteps.dialogTexts())
    }
}
