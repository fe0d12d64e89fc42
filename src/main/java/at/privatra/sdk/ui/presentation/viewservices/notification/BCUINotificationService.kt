/*
 * Builds a payment success notification up front, stores it inside a broadcast intent and has
 * AlarmManager deliver that intent to this receiver about five seconds later, where it is posted.
 * schedulePaymentSuccess does all the building. onReceive only unwraps the Parcelable extra and
 * shows it. Both sides depend on the same channel ID and extra key. onReceive creates the channel
 * itself just before posting, so scheduling needs no earlier setup call.
 */
package at.privatra.sdk.ui.presentation.viewservices.notification

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import android.os.SystemClock

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import at.privatra.sdk.ui.R

/**
 * This broadcast receiver posts a notification that was scheduled through an alarm.
 */
class BCUINotificationService : BroadcastReceiver() {

    companion object {

        /**
         * Can be called repeatedly, because registering a channel ID that already exists adds no
         * second channel. Below API 26 it does nothing.
         */
        fun createNotificationChannel(context: Context) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val name =
                    context.getString(R.string.privatra_sdk_ui_payment_success_notification_channel_name)
                val description =
                    context.getString(R.string.privatra_sdk_ui_payment_success_notification_channel_description)
                val importance = NotificationManager.IMPORTANCE_HIGH
                val channel = NotificationChannel(
                    "BCUINotificationServiceChannel",
                    name,
                    importance
                ).apply {
                    this.description = description
                }
                // Register the channel with the system
                val notificationManager: NotificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(channel)
            }
        }

        /**
         * merchant and amount are passed only as format arguments for the body text, while the
         * title is a fixed string.
         */
        fun schedulePaymentSuccess(context: Context, merchant: String, amount: String) {
            // Create alarm service that will send a notification.

            val notificationIntent = Intent(context, BCUINotificationService::class.java)
            val notificationText = context.getString(
                R.string.privatra_sdk_ui_payment_success_local_notification_title,
                merchant,
                amount
            )
            // This channel ID must match the one registered in createNotificationChannel, or API
            // 26+ does not show the notification. PRIORITY_MAX only matters below API 26.
            val builder = NotificationCompat.Builder(context, "BCUINotificationServiceChannel")
                .setSmallIcon(R.drawable.privatra_sdk_ui_ic_privatra_notification)
                .setContentTitle(context.getString(R.string.privatra_sdk_ui_payment_success))
                .setContentText(notificationText)
                .setStyle(NotificationCompat.BigTextStyle().bigText(notificationText))
                .setPriority(NotificationCompat.PRIORITY_MAX)

            val launchIntent: Intent? =
                context.packageManager.getLaunchIntentForPackage(context.packageName)?.apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }
            // getLaunchIntentForPackage returns null when the app has no launcher activity. The
            // notification is then shown without a tap action.
            if (launchIntent != null) {
                val contentIntent = PendingIntent.getActivity(
                    context,
                    0,
                    launchIntent,
                    PendingIntent.FLAG_IMMUTABLE
                )
                builder.setContentIntent(contentIntent)
                builder.setAutoCancel(true)
            }
            val notification = builder.build()
            // The whole Notification travels as a Parcelable extra, so onReceive needs neither the
            // merchant nor the amount.
            notificationIntent.putExtra("NOTIFICATION_EXTRA", notification)

            // With request code 0 and FLAG_UPDATE_CURRENT, a second call reuses this PendingIntent
            // with the newer extras. AlarmManager also drops an earlier alarm for the same
            // PendingIntent, so two calls within five seconds deliver only the latest payment.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The alarm counts time since boot and wakes the device. If the clock reads 100000 ms,
            // it is due at 105000 ms. set() is inexact, so delivery may come later.
            alarmManager.set(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 5000, pendingIntent
            )
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        val notification = intent.getParcelableExtra<Parcelable>("NOTIFICATION_EXTRA")
        if (notification != null && notification is Notification) { // smart cast
            createNotificationChannel(context)
            val notificationManagerCompat = NotificationManagerCompat.from(context)
            // Because the ID is fixed at 1, each new payment notification replaces the one still
            // shown.
            notificationManagerCompat.notify(1, notification)
        }
    }
}
