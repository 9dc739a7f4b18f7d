package com.belmerix.speechify2.workers

import app.analytics.AnalyticsManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import app.auth.LibraryRepository
import app.billing.Resource
import app.billing.Resource.ResourceState
import app.billing.TaskType
import app.billing.UiMessenger
import app.billing.show
import com.belmerix.speechify2.R
import com.belmerix.speechify2.common.parser.DocumentParser
import com.belmerix.speechify2.screens.home.HomeActivity
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import app.notifications.NotificationChannelHelper
import java.util.concurrent.TimeUnit

/**
 * Worker for processing pending records into library items
 *
 * How does it work?
 * It is a worker that takes a pending record and processes it.
 * In order to function:
 *  1. It is enqueued with a DATA_UID in its input data. This worker will use the repository to retrieve the pending record with that uid.
 *  2. By enqueue it means it will be sent to WorkManager and run in the foreground.
 *
 * How do I know it failed?
 * The result is posted to the ui messenger and returned in the output data (KEY_UID, KEY_RECORD_ID).
 *
 * */
class ProcessPageWorker @AssistedInject constructor(
    @Assisted val context: Context,
    @Assisted val params: WorkerParameters,
    val libraryRepository: LibraryRepository,
    val uiMessenger: UiMessenger,
) : CoroutineWorker(context, params) {

    // the type of task
    val processType = TaskType.ProcessPage

    // [foregroundNotification] is the notification you see at the top of your
    // phone when the importing is taking place in the foreground.
    // We are reusing the same for the entire work cycle, therefore
    // we are instantiating it just once during the declaration..
    val foregroundNotification = createNotificationBuilder(
        context
    )

    companion object {

        /** The unique work the home screen enqueues pending imports under (see SchedulePendingWorkers). */
        const val UNIQUE_WORK_NAME = "ProcessUniqueWork"

        fun createNotificationBuilder(appContext: Context): NotificationCompat.Builder {
            val cancelIntent = Intent(appContext, HomeActivity::class.java).apply {
                putExtra("EXTRA_CANCEL", true)
            }

            // The two PendingIntents use different request codes, 0 and 111. Both target
            // HomeActivity, and extras don't tell PendingIntents apart, so a shared code would
            // give back the same one.
            val launch = PendingIntent.getActivity(
                appContext,
                0,
                Intent(appContext, HomeActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE
            )
            val intent = PendingIntent.getActivity(
                appContext,
                111,
                cancelIntent,
                PendingIntent.FLAG_IMMUTABLE
            )

            // This literal id must name a channel already created by createChannel before the
            // notification is posted.
            val notification = NotificationCompat.Builder(
                appContext,
                "ProcessPage"
            )
                .setContentTitle(appContext.getString(R.string.updating_library))
                .setSmallIcon(R.drawable.ic_speechifylogo)
                .setContentIntent(launch)
                .addAction(
                    NotificationCompat.Action(
                        0, appContext.getString(R.string.cancel), intent
                    )
                )

            return notification
        }

        /**
         * Maps a DocumentParser error name to a string resource
         * */
        fun errorToStringRes(error: String?): Int {
            // This depends on the declaration order of DocumentParser.Error, so reordering its
            // constants changes which message is shown. A null or unknown name falls back to 3,
            // and 3 or anything above 5 gets the generic message.
            val code = try {
                DocumentParser.Error.valueOf(error ?: "").ordinal
            } catch (e: Throwable) {
                3 // falls back to the generic error message
            }

            return when (code) {
                0 -> R.string.error_process_pdf_large_size
                1 -> R.string.error_no_next
                2 -> R.string.error_process_image_large_size
                4 -> R.string.error_process_document_type_not_recognized
                5 -> R.string.error_process_document_type_network
                else -> R.string.error_document_process
            }
        }
    }

    fun createForegroundInfo(
        progress: String,
        isIndeterminate: Boolean
    ): ForegroundInfo {
        NotificationChannelHelper.createChannel(context, processType)
        // The builder is shared, so every call overwrites the text and progress set by the one
        // before.
        foregroundNotification.setContentText(progress)
        // With a max of 0 and isIndeterminate false, no progress bar is shown at all.
        foregroundNotification.setProgress(0, 0, isIndeterminate)
        // 0b1101111 is 111. Every call uses the same id, so each one updates the single ongoing
        // notification.
        return ForegroundInfo(0b1101111, foregroundNotification.build())
    }

    override suspend fun doWork(): Result {
        setForeground(
            createForegroundInfo(
                context.getString(R.string.adding_files_to_your_library),
                true
            )
        )

        Log.d("ProcessPageWorker", "Starting process page worker")

        // A missing or non-Long value becomes 0 and is rejected just below.
        val uid = params.inputData.keyValueMap["DATA_UID"] as? Long ?: 0L
        val startTime = System.currentTimeMillis()

        if (uid == 0L) return Result.failure()

        // Only NullPointerException is caught here. Any other exception leaves doWork, and
        // CoroutineWorker then reports the work as failed.
        val pending = try {
            libraryRepository.getPendingRecord(uid)
        } catch (e: NullPointerException) {
            // the pending record is no longer available
            return Result.success()
        }
        val count = libraryRepository.pendingRecordDao.count() ?: 0

        if (count == 0) return Result.success() // return early if there are no pending records

        // The count still includes the current record, so a count of 3 shows "2 more" and a count
        // of 1 leaves the text unchanged.
        val next = count - 1 // decrement since we used one in current processing.

        if (next > 0) {
            // if there is more, update notification to inform user of more items to process
            val notice = context.getString(R.string.more_items_to_process, next)
            setForeground(createForegroundInfo(notice, true))
        }

        // Any exception is turned into a Failure, so the reporting below still runs.
        val result = try {
            libraryRepository.createRecord(pending, context.contentResolver)
        } catch (e: Throwable) {
            Log.e("ProcessPageWorker", "Failed to process document", e)
            Resource.Failure(
                error = "ERROR_UNKNOWN"
            )
        }

        Log.d("ProcessPageWorker", "createRecord result ${result.state}")

        val output = when (result.state) {
            ResourceState.SUCCESS -> {
                val type = pending.pendingRecord.recordType.name
                val totalProcessingTime = System.currentTimeMillis() - startTime
                val props = mapOf(
                    "type" to type, "totalProcessingTime" to totalProcessingTime
                )

                AnalyticsManager.logEvent("android_library_item_ready", props)
                Log.d(
                    "AnalyticsManagerLogging",
                    "track: eventName: library_item_ready, properties : $props "
                )

                Output(
                    uid = uid,
                    recordId = result.data
                )
            }

            ResourceState.FAILURE -> {
                val type = pending.pendingRecord.recordType.name
                val reason = result.error ?: ""
                val props = mapOf(
                    "type" to type, "reason" to reason
                )

                AnalyticsManager.logEvent("android_library_import_failed", props)
                Log.d(
                    "AnalyticsManagerLogging",
                    "track: eventName: library_import_failed, properties : $props "
                )

                Output(
                    uid = uid,
                )
            }

            else -> Output(
                uid = uid,
            )
        }

        val stringRes = errorToStringRes(result.error)
        when (result.state) {
            // messages carries the error's string resource id, while readyFlow carries the
            // processed uid.
            ResourceState.FAILURE -> uiMessenger.messages.show(stringRes)
            ResourceState.SUCCESS -> uiMessenger.readyFlow.value = uid
            else -> {}
        }

        // On failure, the foreground notification shows the error with no progress bar.
        if (result.isFailure) setForeground(
            createForegroundInfo(
                context.getString(stringRes), false
            )
        )

        // Create a notification to remind user to listen to the content if they haven't already opened document.
        result.data?.let {
            // ListenReminderWorker reads "recordId" with as? String, so a value of any other type
            // makes that reminder end without notifying.
            val twoHoursLater = OneTimeWorkRequestBuilder<ListenReminderWorker>().setInitialDelay(
                2, TimeUnit.HOURS
            ).setInputData(workDataOf("recordId" to it)).build()

            // schedule notification for two hours later
            WorkManager.getInstance(context).enqueue(twoHoursLater)
        }

        // This always returns success. Failure shows up only as a null KEY_RECORD_ID and the
        // uiMessenger update.
        return Result.success(
            workDataOf(
                "KEY_UID" to output.uid, "KEY_RECORD_ID" to output.recordId
            )
        )
    }

    /**
     * recordId is set only when the state is SUCCESS.
     */
    data class Output(val uid: Long, val recordId: String? = null)
}
