/*
 * Runs a remote page update as a foreground worker and shows an ongoing notification with an
 * indeterminate progress bar while it works. doWork sets the foreground, calls the repository,
 * then sets it again. When the work finishes it cancels notification 12, which is the same id
 * createForegroundInfo gives the ForegroundInfo.
 */
package com.belmerix.speechify2.workers

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import app.auth.LibraryRepository
import app.billing.TaskType
import com.belmerix.speechify2.R
import app.notifications.NotificationChannelHelper

class UpdatePageWorker(
    private val context: Context, params: WorkerParameters, private val libraryRepository: LibraryRepository
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // Any Throwable from these steps is logged and reported as a failure rather than a retry.
        return try {
            Log.d("UpdatePageWorker", "Starting job")
            setForeground(createForegroundInfo())
            libraryRepository.updatePagesRemotely()
            setForeground(createForegroundInfo())
            // The id 12 matches the ForegroundInfo id, so this clears the progress notification
            // after a successful update.
            NotificationManagerCompat.from(context).cancel(12)

            Log.d("UpdatePageWorker", "Finishing job")
            Result.success()
        } catch (e: Throwable) {
            Log.e("UpdatePageWorker", "Error doing job", e)
            Result.failure()
        }
    }

    // Creates an instance of ForegroundInfo which can be used to update the
    // ongoing notification.
    fun createForegroundInfo(): ForegroundInfo {
        val taskType = TaskType.UpdatePage
        // The channel named by taskType.name is set up before the notification refers to it.
        NotificationChannelHelper.createChannel(context, taskType)
        val title = applicationContext.getString(R.string.update_page_notification_title)


        val notification = NotificationCompat.Builder(
            applicationContext, taskType.name
        )
            .setContentTitle(title).setTicker(title).setSmallIcon(
                R.drawable.ic_speechifylogo
            ).setProgress(100, 0, true).apply {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    priority = NotificationCompat.PRIORITY_HIGH
                }
            }.build()

        return ForegroundInfo(12, notification)
    }
}
