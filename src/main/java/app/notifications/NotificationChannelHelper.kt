package app.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import app.billing.TaskType

/** Creates the notification channel of a kind of task; the channel id is the task's name. */
object NotificationChannelHelper {
    @JvmStatic
    fun createChannel(context: Context, taskType: TaskType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        if (manager.getNotificationChannel(taskType.name) != null) return
        manager.createNotificationChannel(
            NotificationChannel(taskType.name, taskType.name, taskType.priority)
        )
    }
}
