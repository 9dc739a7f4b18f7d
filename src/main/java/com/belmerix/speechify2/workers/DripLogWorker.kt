package com.belmerix.speechify2.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.localdb.DripEvent
import app.localdb.DripEventDao
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

/**
 * Uploads the drip events DripManager stored in Room (table drip_event) and removes the uploaded
 * rows. Each row becomes one document of the Firestore collection "dripEvents"; rows are deleted
 * only after their upload succeeded, and a failed upload retries the work with the rows kept.
 * MainApplication queues it at start (periodic unique work).
 */
class DripLogWorker(
    context: Context,
    workerParams: WorkerParameters,
    private val readingDao: DripEventDao,
) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        val events = readingDao.getAll()
        if (events.isEmpty()) return Result.success()
        val collection = FirebaseFirestore.getInstance().collection(COLLECTION)
        val uploaded = ArrayList<Long>()
        try {
            for (event in events) {
                collection.document().set(event.toDocument()).await()
                uploaded.add(event.uid)
            }
        } catch (e: Exception) {
            if (uploaded.isNotEmpty()) readingDao.delete(*uploaded.toLongArray())
            return Result.retry()
        }
        readingDao.delete(*uploaded.toLongArray())
        return Result.success()
    }

    private fun DripEvent.toDocument(): Map<String, Any?> = mapOf(
        "name" to name,
        "properties" to properties,
        "email" to email,
        "sessionId" to sessionId,
        "platform" to "android",
    )

    companion object {
        const val COLLECTION = "dripEvents"
        const val UNIQUE_WORK_NAME = "DripLog"
    }
}
