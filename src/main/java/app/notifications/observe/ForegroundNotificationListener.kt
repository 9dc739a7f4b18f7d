/*
 * Ties the player service's foreground state to its media notification. The first ongoing
 * notification starts the service and promotes it to the foreground, and the service's
 * isInitialized flag stops later notification updates from repeating that. Cancelling the
 * notification removes it from the foreground, clears the flag and stops the service.
 */
package app.notifications.observe

import android.app.Notification
import android.content.Intent
import androidx.core.content.ContextCompat
import com.belmerix.speechify2.notifications.PlayerService
import com.google.android.exoplayer2.ui.PlayerNotificationManager

internal class ForegroundNotificationListener(
    private val service: PlayerService,
) : PlayerNotificationManager.NotificationListener {
    override fun onNotificationPosted(
        notificationId: Int,
        notification: Notification,
        ongoing: Boolean,
    ) {
        if (ongoing && !service.isInitialized) {
            ContextCompat.startForegroundService(service, Intent(service.applicationContext, service::class.java))

            service.startForeground(notificationId, notification)
            service.isInitialized = true
        }
    }

    override fun onNotificationCancelled(
        notificationId: Int,
        dismissedByUser: Boolean,
    ) {
        service.stopForeground(true)
        service.isInitialized = false
        service.stopSelf()
    }
}
