/*
 * Checks under Robolectric that approving a payment on the cards page posts a notification by way
 * of an alarm. The host's launcher activity is registered so the notification has an activity to
 * open. The till then requests 24.90 in EUR from card-1, and the payment is approved. The test
 * expects the alarm's pending intent to be immutable, no notification after 3 s, and exactly one
 * after 2 s more, on BCUINotificationServiceChannel, naming the shop and amount and opening the
 * host activity.
 */
package at.privatra.sdk.ui.presentation.viewservices.notification

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import at.privatra.sdk.standin.StandInTill
import at.privatra.sdk.token.BCTransactionType
import at.privatra.sdk.ui.CardsScreen
import at.privatra.sdk.ui.example.ExampleHost
import at.privatra.sdk.ui.example.ExampleHostActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BCUINotificationServiceTest {
    @Test
    fun aSucceededPaymentIsPostedOnTheChannelByTheAlarm() {
        val activity = ExampleHost.start("host-surface-wallet.json").get()
        // The host app has a launcher activity, which the notification opens.
        shadowOf(activity.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(activity.packageName),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = activity.packageName; name = ExampleHostActivity::class.java.name } })
        // With auto-scheduling, the shadow alarm manager fires an alarm once the clock passes its
        // time, so idling the looper delivers it.
        ShadowAlarmManager.setAutoSchedule(true)
        // 2490 cents in EUR with symbol €, no tipping choices, asked of whatever code card-1 shows
        // now.
        StandInTill.requestPayment(StandInTill.getShownBarcode("card-1"), 2490, "EUR", "€", "Example Shop", null, BCTransactionType.ECM)
        CardsScreen.idle(1000)
        CardsScreen.approvePayment(activity, 0)
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
        // Pending intents without FLAG_IMMUTABLE (or FLAG_MUTABLE) throw on a device from target SDK 31.
        assertTrue(shadowOf(shadowOf(activity.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!.operation).isImmutable)
        // None is there after 3 s, but one is after 5 s: the alarm fires more than 3 s and at most
        // 5 s after it was set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(0, notifications.allNotifications.size)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val notification = notifications.allNotifications.single()
        assertEquals("BCUINotificationServiceChannel", notification.channelId)
        // android.text is the notification's body text.
        val text = notification.extras.getCharSequence("android.text").toString()
        // The 2490 cents show as €24.90; passing the text as the message prints it when the check
        // fails.
        assertTrue(text, text.contains("Example Shop") && text.contains("€24.90"))
        // The content intent targets the launcher activity registered above, by its class name.
        assertEquals(ExampleHostActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component?.className)
        assertTrue(shadowOf(notification.contentIntent).isImmutable)
    }
}
