package at.privatra.sdk.ui.features.cards

import android.widget.Button
import androidx.fragment.app.DialogFragment
import at.privatra.sdk.standin.StandInTill
import at.privatra.sdk.token.BCAcknowledgeType
import at.privatra.sdk.token.BCNotificationType
import at.privatra.sdk.ui.BCPaymentScreen
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.example.ExampleHost
import at.privatra.sdk.ui.example.ExampleHostActivity
import at.privatra.sdk.ui.features.main.BCUIMainFragmentImplTest
import at.privatra.sdk.ui.features.main.BCUIMainFragmentImplTest.Companion.idle
import at.privatra.sdk.ui.features.webview.BCUIWebViewFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BCUICardsFragmentNotificationTest {
    @After
    fun reset() {
        // startColoured replaces this hook with one that sets a top colour; putting back the
        // identity function keeps that colour out of later tests.
        ExampleHostActivity.configure = { it }
    }

    /**
     * Null when no dialog fragment is showing, and also when more than one is, since singleOrNull
     * gives null for several matches.
     */
    private fun dialog(activity: ExampleHostActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().singleOrNull()?.dialog

    @Test
    fun aConfirmNotificationIsAcknowledgedWithItsOwnIdentifier() {
        val activity = ExampleHost.start("host-surface-wallet.json").get()
        StandInTill.pushNotification(42, "New terms", "Do you accept?", BCNotificationType.CONFIRM)
        idle()
        assertTrue(ExampleHostActivity.events.toString(),
            "onReceiveNotification(42, New terms, Do you accept?, false, CONFIRM)" in ExampleHostActivity.events)
        val dialog = dialog(activity)!!
        assertEquals(listOf("New terms", "Do you accept?", "Cancel", "Next"), ExampleHost.texts(dialog.window!!.decorView))
        // The acknowledgement is stored under the notification's own id, 42, and afterwards the
        // dialog fragment is gone.
        dialog.findViewById<Button>(R.id.negativeButton).performClick()
        idle()
        assertEquals(BCAcknowledgeType.OK, StandInTill.getAcknowledgement(42))
        assertNull(dialog(activity))
    }

    @Test
    fun alertHasOneButtonConfirmCancelsAndANotificationWhileThePageIsAwayWaitsForIt() {
        val activity = BCUIMainFragmentImplTest.startColoured("host-surface-wallet.json", "privatra-example://lookup?data=https://wallet.example.test/news")
        // The web view page covers the cards page: the notification waits.
        assertTrue(activity.mainFragment.childFragmentManager.primaryNavigationFragment is BCUIWebViewFragment)
        StandInTill.pushNotification(7, "Card blocked", "Call us", BCNotificationType.CONFIRM)
        // Pushed while the web view page is on top. After the back press only notification 7's
        // dialog is showing, and at the later check the single dialog is 9's.
        StandInTill.pushNotification(8, "Later", "Dropped", BCNotificationType.ALERT)
        idle()
        assertNull(dialog(activity))
        // Leaving the web view page brings back the cards page, which then shows the waiting
        // dialog.
        activity.onBackPressed()
        idle()
        var dialog = dialog(activity)!!
        assertEquals(listOf("Card blocked", "Call us", "Cancel", "Next"), ExampleHost.texts(dialog.window!!.decorView))
        // On a confirm dialog the positive button stores CANCEL for id 7.
        dialog.findViewById<Button>(R.id.positiveButton).performClick()
        idle()
        assertEquals(BCAcknowledgeType.CANCEL, StandInTill.getAcknowledgement(7))

        StandInTill.pushNotification(9, "Welcome", "Nice to see you", BCNotificationType.ALERT)
        idle()
        dialog = dialog(activity)!!
        assertEquals(listOf("Welcome", "Nice to see you", "Next"), ExampleHost.texts(dialog.window!!.decorView))
        // An alert's single button closes the dialog without storing any acknowledgement, so the
        // till has none for 9.
        dialog.findViewById<Button>(R.id.positiveButton).performClick()
        idle()
        assertNull(dialog(activity))
        assertNull(StandInTill.getAcknowledgement(9))
    }

    @Test
    fun aCrashReportOfTheCardReachesTheHostsOnError() {
        val activity = ExampleHost.start("host-surface-wallet.json").get()
        val cardsPage = activity.mainFragment.childFragmentManager.primaryNavigationFragment as BCUICardsFragment
        // The card reports what it caught to the payment screen, its crash report listener.
        (cardsPage.childFragmentManager.fragments.single() as BCPaymentScreen).onReportCrash(IllegalStateException("box gone"))
        assertTrue(ExampleHostActivity.events.toString(), "onError(java.lang.IllegalStateException: box gone)" in ExampleHostActivity.events)
    }
}
