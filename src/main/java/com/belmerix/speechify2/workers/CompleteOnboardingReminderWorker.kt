/*
 * Posts one high-priority reminder to finish onboarding, unless the ONBOARDING_COMPLETED
 * preference is set or StringUtils.shouldSkipReminder says to skip. It runs the same steps as the
 * add-document worker: channel, foreground work, a tap intent to SplashScreenActivity carrying an
 * extra, and notification id 1101. Settings come from the injected SettingsStore, and the event
 * goes straight to Amplitude.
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
import app.storage.SettingsStore
import com.amplitude.api.Amplitude

class CompleteOnboardingReminderWorker(
    val context: Context,
    workerParams: WorkerParameters,
    private val speechifyPreferences: SettingsStore
) : CoroutineWorker(context, workerParams) {

    private val reminderType = TaskType.OnboardingReminder

    override suspend fun doWork(): Result {
        // A missing key reads as false, so a user with no record counts as not onboarded and gets
        // the reminder.
        val onboardingCompleted = speechifyPreferences.preferences.getBoolean("ONBOARDING_COMPLETED", false)

        if (onboardingCompleted || StringUtils.shouldSkipReminder(this.context)) {
            return Result.success()
        }

        NotificationChannelHelper.createChannel(context, reminderType)

        // The number passed differs from the 11020 the add-document worker uses.
        setForeground(TextHelpers.createUpdatePageForeground(this, context, 11010))

        val intent = Intent(context, SplashScreenActivity::class.java).apply {
            putExtra("EXTRA_CLICKED_FOR_COMPETING_ON_BOARDING", true)
        }

        val pendingIntent = TaskStackBuilder.create(context).run {
            addNextIntent(intent)
            // Request code 1101 keeps this pending intent apart from the add-document one, which
            // uses 1102.
            getPendingIntent(1101, PendingIntent.FLAG_IMMUTABLE)
        }

        val builder = NotificationCompat.Builder(context, reminderType.name)
            .setSmallIcon(R.drawable.ic_speechifylogo)
            .setContentTitle(context.getString(R.string.notification_title_complete_onboarding))
            .setContentText(context.getString(R.string.notification_content_complete_onbaording))
            .setStyle(
                NotificationCompat.BigTextStyle().bigText(context.getString(R.string.notification_content_complete_onbaording))
            )
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        with(NotificationManagerCompat.from(context)) {
            // Reusing id 1101 replaces an onboarding reminder still on screen instead of stacking
            // another.
            notify(1101, builder.build())
        }

        val eventName = "complete_onboarding_reminder_sent"
        val properties = mapOf<String, Any>()
        // Logged through Amplitude directly rather than AnalyticsManager, with empty "{}"
        // properties.
        Amplitude.getInstance().logEvent("android_$eventName", JSONObject(properties))
        Log.d("AnalyticsManagerLogging", "track: eventName: $eventName, properties : $properties ")

        return Result.success()
    }
}
