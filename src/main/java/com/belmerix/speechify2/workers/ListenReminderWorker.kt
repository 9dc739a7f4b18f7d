package com.belmerix.speechify2.workers

import app.analytics.AnalyticsManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.auth.LibraryRepository
import app.billing.TaskType
import app.text.TextHelpers
import com.belmerix.speechify2.R
import com.belmerix.speechify2.screens.splash.SplashScreenActivity
import com.google.firebase.auth.FirebaseAuth
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import network.isOffline
import app.notifications.NotificationChannelHelper

/**
 * Two hours from the time a user added a document, this Worker is responsible for sending a notification asking the user to listen to their document.
 * Only will create notification for users that have not yet opened the document.
 * */
class ListenReminderWorker @AssistedInject constructor(
    @Assisted val context: Context,
    @Assisted val workerParams: WorkerParameters,
    val libraryRepository: LibraryRepository,
    val firebaseAuth: FirebaseAuth
) : CoroutineWorker(context, workerParams) {

    val reminderType = TaskType.ListenDocumentReminder

    override suspend fun doWork(): Result {
        // make sure user is signed in, and is online
        firebaseAuth.currentUser ?: return Result.success()
        // Being offline or signed out ends the work as a success, so WorkManager never retries it
        // and the reminder is dropped.
        if (context.isOffline()) return Result.success()

        // The channel must exist before anything is posted on it, and its id matches
        // reminderType.name used by the builder below.
        NotificationChannelHelper.createChannel(context, reminderType)
        setForeground(
            TextHelpers.createUpdatePageForeground(this, context, 11030)
        )

        // A missing or non-String "recordId" also ends quietly with success.
        val recordId = workerParams.inputData.keyValueMap["recordId"] as? String ?: return Result.success()

        // A thrown error fails the work, but a null record ends with success so nothing is shown.
        val data = try {
            libraryRepository.getRecord(recordId)
        } catch (e: Throwable) {
            // Failing to read the document fails the work
            return Result.failure()
        } ?: return Result.success()

        // A non-null charIndex means a reading position was saved, so the reminder would be
        // redundant.
        if (data.charIndex != null) {
            // the user has already listened to the document. Can ignore
            return Result.success()
        }

        val intent = Intent(context, SplashScreenActivity::class.java).apply {
            putExtra("PLAY_RECORD_ID", data.id) // for SplashScreenActivity
        }

        val pendingIntent = TaskStackBuilder.create(context).run {
            addNextIntent(intent)
            // The notification id below is also 1103, so a newer reminder replaces the one already
            // shown rather than adding another.
            getPendingIntent(1103, PendingIntent.FLAG_IMMUTABLE)
        }

        // Build the notification
        val builder = NotificationCompat.Builder(context, reminderType.name).also {
            it.setSmallIcon(R.drawable.ic_speechifylogo)
            it.setContentTitle(
                context.getString(
                    R.string.notification_title_listen_to_document, data.title
                )
            )
            it.setContentText(context.getString(R.string.notification_content_listen_to_document))
            val style = NotificationCompat.BigTextStyle()
            style.bigText(context.getString(R.string.notification_content_listen_to_document))
            it.setStyle(style)
            // On Android 8.0 and later, the channel's importance decides this and the priority is
            // ignored.
            it.priority = NotificationCompat.PRIORITY_MAX
            it.setContentIntent(pendingIntent)
            it.setAutoCancel(true)
        }

        with(NotificationManagerCompat.from(context)) {
            notify(1103, builder.build())
        }

        val properties = emptyMap<String, Any>()
        AnalyticsManager.logEvent("android_listen_to_document_reminder_sent", properties)
        Log.d(
            "AnalyticsManagerLogging",
            "track: eventName: listen_to_document_reminder_sent, properties : $properties "
        )

        return Result.success()
    }

}
