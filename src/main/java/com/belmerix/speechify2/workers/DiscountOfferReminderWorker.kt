package com.belmerix.speechify2.workers

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.analytics.AnalyticsManager
import app.analytics.DripManager
import app.billing.TaskType
import app.notifications.NotificationChannelHelper
import app.storage.SettingsStore
import app.text.TextHelpers
import com.belmerix.speechify2.R
import com.belmerix.speechify2.models.SubscriptionVariant
import com.belmerix.speechify2.screens.splash.SplashScreenActivity
import com.google.firebase.auth.FirebaseAuth
import helpers.StringUtils

/**
 * The post-trial discount reminder, enqueued 30 minutes out by app.home.SubscriptionCollector for a
 * user whose cancelled trial is under a year old. It tells a signed-in user about the discount and
 * opens the app with the upsell shown (SplashScreenActivity's EXTRA_SHOW_UP_SELL_DIALOG, kind 1) for the
 * discounted product (EXTRA_SKU_ID).
 * The same ids pattern as the other reminders: notification 1104, foreground 11040, request 1104.
 */
class DiscountOfferReminderWorker(
    val context: Context,
    workerParams: WorkerParameters,
    private val preferences: SettingsStore,
    private val firebaseAuth: FirebaseAuth,
    private val speechifyManager: DripManager,
) : CoroutineWorker(context, workerParams) {

    private val reminderType = TaskType.DiscountOffer

    override suspend fun doWork(): Result {
        // Signed out, or notifications turned off: nothing to offer; success so it is not retried.
        firebaseAuth.currentUser ?: return Result.success()
        if (StringUtils.shouldSkipReminder(context)) return Result.success()

        NotificationChannelHelper.createChannel(context, reminderType)
        setForeground(TextHelpers.createUpdatePageForeground(this, context, 11040))

        val intent = Intent(context, SplashScreenActivity::class.java).apply {
            putExtra("EXTRA_SHOW_UP_SELL_DIALOG", 1)
            // the offer's product: Home opens the discount sheet for it
            putExtra("EXTRA_SKU_ID", SubscriptionVariant.ANNUAL_108.productId)
        }
        val pendingIntent = TaskStackBuilder.create(context).run {
            addNextIntent(intent)
            getPendingIntent(1104, PendingIntent.FLAG_IMMUTABLE)
        }

        val builder = NotificationCompat.Builder(context, reminderType.name)
            .setSmallIcon(R.drawable.ic_speechifylogo)
            .setContentTitle(context.getString(R.string.notification_title_discount_offer))
            .setContentText(context.getString(R.string.notification_content_discount_offer))
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(context.getString(R.string.notification_content_discount_offer))
            )
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        NotificationManagerCompat.from(context).notify(1104, builder.build())
        // SubscriptionCollector sets this flag when it enqueues; it is set again here so the offer
        // is shown once even when the flag was cleared in between.
        preferences.isDiscountedOfferNotificationShown = true

        AnalyticsManager.logEvent("android_discount_offer_reminder_sent", emptyMap())
        speechifyManager.logEvent(DripManager.DripEventType.CONVERSION_ATTEMPT, mapOf("source" to "discount_offer_reminder"))
        return Result.success()
    }
}
