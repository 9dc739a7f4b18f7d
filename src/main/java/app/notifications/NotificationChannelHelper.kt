package app.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import app.billing.TaskType

/** Notification channels of the background work, one per task type; the channel id is the type's name. */
object NotificationChannelHelper {
    @JvmStatic
    fun createChannel(context: Context, taskType: TaskType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        if (manager.getNotificationChannel(taskType.name) != null) return
        val importance = when (taskType.priority) {
            4 -> NotificationManager.IMPORTANCE_HIGH
            2 -> NotificationManager.IMPORTANCE_LOW
            else -> NotificationManager.IMPORTANCE_DEFAULT
        }
        manager.createNotificationChannel(NotificationChannel(taskType.name, taskType.name, importance))
    }
}
