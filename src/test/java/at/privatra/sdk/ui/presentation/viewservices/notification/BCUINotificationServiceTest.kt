package at.privatra.sdk.ui.presentation.viewservices.notification

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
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
    fun aScheduledPaymentSuccessIsPostedOnItsChannelByTheAlarm() {
        val activity = ExampleHost.start("host-surface-wallet.json").get()
        // The host app has a launcher activity, which the notification opens.
        shadowOf(activity.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(activity.packageName),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = activity.packageName; name = ExampleHostActivity::class.java.name } })
        ShadowAlarmManager.setAutoSchedule(true)
        BCUINotificationService.schedulePaymentSuccess(activity, "Example Shop", "€ 24,90")
        val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
        // Pending intents without FLAG_IMMUTABLE (or FLAG_MUTABLE) throw on a device from target SDK 31.
        assertTrue(shadowOf(shadowOf(activity.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!.operation).isImmutable)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(0, notifications.allNotifications.size)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val notification = notifications.allNotifications.single()
        assertEquals("BCUINotificationServiceChannel", notification.channelId)
        assertTrue(notification.extras.getCharSequence("android.text").toString().contains("Example Shop"))
        assertEquals(ExampleHostActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component?.className)
        assertTrue(shadowOf(notification.contentIntent).isImmutable)
    }
}
