/*
 * Wraps a NotificationCompat builder for the update channel. The setters chain by returning this
 * helper. build sets the title, text and icon, then ORs the collected flags into those the builder
 * set. getNotificationManager creates the channel, titled with app_upgrade_title, on Android 8 and
 * later, and returns the manager. build and cancel both go through it, so the channel exists
 * first.
 */
package app.common

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import io.aigaia.call.R

/**
 * Builds the app's notifications on its one channel; cancel() removes notification [ID].
 */
class NotificationHelper(private val context: Context) {
    private val builder = NotificationCompat.Builder(context, CHANNEL_ID)
    private var flags = 0

    fun getNotificationManager(): NotificationManager {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.app_upgrade_title), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        return manager
    }

    /**
     * Flags accumulate by OR and nothing clears them, so 2 then 16 gives 18.
     */
    fun setFlags(flags: Int) = apply { this.flags = this.flags or flags }

    fun setAutoCancel(autoCancel: Boolean) = apply { builder.setAutoCancel(autoCancel) }

    fun setContentIntent(intent: PendingIntent) = apply { builder.setContentIntent(intent) }

    fun setRemoteViews(views: RemoteViews) = apply { builder.setCustomContentView(views) }

    fun setPriority(priority: Int) = apply { builder.setPriority(priority) }

    fun build(title: String, text: String, icon: Int): Notification {
        getNotificationManager()
        val notification = builder.setContentTitle(title).setContentText(text).setSmallIcon(icon).build()
        notification.flags = notification.flags or flags
        return notification
    }

    fun cancel() {
        // Reaches a notification only if it was posted under ID.
        getNotificationManager().cancel(ID)
    }

    companion object {
        const val ID = 1
        private const val CHANNEL_ID = "app_update"
    }
}
