package helpers

import android.content.Context
import androidx.core.app.NotificationManagerCompat

/** Rules shared by the reminder workers. */
object StringUtils {
    /** A reminder is skipped when the user has turned the app's notifications off. */
    @JvmStatic
    fun shouldSkipReminder(context: Context): Boolean =
        !NotificationManagerCompat.from(context).areNotificationsEnabled()
}
