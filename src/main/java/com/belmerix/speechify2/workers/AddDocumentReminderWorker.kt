/*
 * Posts one reminder asking the user to add a document, with its text picked at random from nine
 * strings, then logs an analytics event. doWork returns at once when
 * StringUtils.shouldSkipReminder says so; otherwise it creates the reminder's channel, runs as
 * foreground work, builds a tap intent that opens SplashScreenActivity with the add-document
 * pop-up flag, and posts under id 1102. Both return paths report success.
 */
package com.belmerix.speechify2.workers

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.billing.TaskType
import com.belmerix.speechify2.R
import com.belmerix.speechify2.screens.splash.SplashScreenActivity
import app.text.TextHelpers
import helpers.StringUtils
import app.notifications.NotificationChannelHelper
import org.json.JSONObject
import app.analytics.AnalyticsManager

class AddDocumentReminderWorker(
    val context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    /**
     * Passed to the channel helper, and its name is the channel id given to the notification
     * builder.
     */
    private val reminderType = TaskType.AddDocumentReminder

    /**
     * random() gives each entry an equal chance per run, so adding a string here adds it to the
     * rotation.
     */
    private val messageResIds = listOf(
        R.string.notification_content_add_document_reminder_1,
        R.string.notification_content_add_document_reminder_2,
        R.string.notification_content_add_document_reminder_3,
        R.string.notification_content_add_document_reminder_4,
        R.string.notification_content_add_document_reminder_5,
        R.string.notification_content_add_document_reminder_6,
        R.string.notification_content_add_document_reminder_7,
        R.string.notification_content_add_document_reminder_8,
        R.string.notification_content_add_document_reminder_9,
    )

    override suspend fun doWork(): Result {
        if (StringUtils.shouldSkipReminder(context)) {
            return Result.success()
        }

        // Runs before the builder names reminderType.name as its channel.
        NotificationChannelHelper.createChannel(context, reminderType)

        // The number passed differs from the 11010 the onboarding worker uses.
        setForeground(TextHelpers.createUpdatePageForeground(this, context, 11020))

        val intent = Intent(context, SplashScreenActivity::class.java).apply {
            putExtra("EXTRA_SHOW_ADD_DOCUMENT_POP_UP", true)
        }

        val pendingIntent = TaskStackBuilder.create(context).run {
            addNextIntent(intent)
            // Request code 1102 differs from the onboarding worker's 1101, so the two pending
            // intents stay distinct.
            getPendingIntent(1102, PendingIntent.FLAG_IMMUTABLE)
        }

        // Picked once so the collapsed and expanded texts show the same message.
        val reminderResId = messageResIds.random()

        val builder = NotificationCompat.Builder(context, reminderType.name)
            .setSmallIcon(R.drawable.ic_speechifylogo)
            .setContentTitle(context.getString(R.string.notification_title_add_document_reminder))
            .setContentText(context.getString(reminderResId))
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(context.getString(reminderResId))
            )
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        with(NotificationManagerCompat.from(context)) {
            // Reusing id 1102 replaces an earlier add-document reminder still on screen instead of
            // adding a second one.
            notify(1102, builder.build())
        }

        val eventName = "create_document_reminder_sent"
        // An empty map, so the event is sent with "{}" as its properties.
        val properties = mapOf<String, Any>()
        AnalyticsManager.getInstance().logEvent("android_$eventName", JSONObject(properties))
        Log.d("AnalyticsManagerLogging", "track: eventName: $eventName, properties : $properties ")

        return Result.success()
    }

    companion object {
        /** The unique work OnboardingViewModel enqueues this reminder under when onboarding ends. */
        const val UNIQUE_WORK_NAME = "AddDocumentReminder"
    }
}
