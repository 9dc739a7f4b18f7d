/*
 * Posts a single reminder notification saying a free trial ends tomorrow, and runs as a foreground
 * worker while it does so. The channel is created before the builder refers to it by the task
 * type's name. Because the notification id 1001 is fixed, running the worker again replaces the
 * earlier notification rather than adding a second one.
 */
package com.belmerix.speechify2.workers

import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.billing.TaskType
import com.belmerix.speechify2.R
import app.text.TextHelpers
import app.notifications.NotificationChannelHelper

class TrialReminderWorker(
    private val context: Context, workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    private val reminderType = TaskType.PaymentReminder

    override suspend fun doWork(): Result {
        // This suspends until the worker is promoted to the foreground, which happens before any
        // reminder work starts.
        setForeground(TextHelpers.createUpdatePageForeground(this, context, 145))

        NotificationChannelHelper.createChannel(context, reminderType)
        val builder = NotificationCompat.Builder(context, reminderType.name).apply {
            setSmallIcon(R.drawable.ic_speechifylogo)
            setContentTitle("Speechify Premium")
            setContentText("Your Speechify Premium free trial ends tomorrow.")
            setStyle(
                NotificationCompat.BigTextStyle().bigText(
                    "Hey there! Hope you're loving Speechify Premium. " + "Just a head's up, your free trial ends tomorrow."
                )
            )
            // Maximum priority lets the reminder show as a heads-up on versions that read priority
            // from the notification.
            priority = NotificationCompat.PRIORITY_MAX
        }
        val notificationManager = NotificationManagerCompat.from(context)
        notificationManager.notify(1001, builder.build())
        return Result.success()
    }
}
