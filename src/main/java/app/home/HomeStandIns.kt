// Home's minimal stand-ins for classes that other areas are bringing into the build (issue 3:
// analytics, SettingsStore's lastPage; issue 4: LibraryRepository's Home members, ProcessPageWorker). Each holds
// only the members Home calls; HomeViewModel imports them under the real classes' names, so moving
// to the real class is a change of one import line once that class is in the build.
package app.home

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.auth.AuthRepository
import app.localdb.PendingRecordDao
import com.belmerix.speechify2.models.LibraryItem
import com.belmerix.speechify2.models.Record
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.tasks.await

/**
 * Stand-in for issue 4's app.auth.LibraryRepository: the user's "items" documents in Firestore,
 * newest first, without the archived and removed ones, and the pending imports in Room.
 */
class HomeLibrary(
    val firestore: FirebaseFirestore,
    val pendingRecordDao: PendingRecordDao,
    private val currentUserId: () -> String?,
) {
    /** One page of the library: the items, the limit asked for and whether more may follow. */
    class PagedList(val items: List<LibraryItem>, val requestedLimit: Long, val isNextPageAvailable: Boolean)

    /** How often the listener reads the collection again (the Firestore stand-in has no listeners). */
    var pollMillis = 200L

    fun listenToLibraryItems(limit: Long): Flow<PagedList> = flow {
        while (true) {
            emit(readItems(limit))
            delay(pollMillis)
        }
    }.distinctUntilChanged { a, b -> a.items == b.items && a.isNextPageAvailable == b.isNextPageAvailable }

    private suspend fun readItems(limit: Long): PagedList {
        val uid = currentUserId() ?: return PagedList(emptyList(), limit, false)
        val docs = firestore.collection("items").whereEqualTo("owner", uid)
            .orderBy("createdAt", Query.Direction.DESCENDING).get().await().documents
            .filter { it.getData()?.get("isArchived") != true && it.getData()?.get("isRemoved") != true }
        val items = docs.take(limit.toInt()).map { toRecord(it.id, it.getData().orEmpty()) }
        return PagedList(items, limit, docs.size > limit)
    }

    suspend fun getRecord(recordId: String): Record? {
        val doc = firestore.collection("items").document(recordId).get().await()
        return if (doc.exists()) toRecord(recordId, doc.getData().orEmpty()) else null
    }

    companion object {
        /** Maps an "items" document to a Record by its Firestore field names. */
        fun toRecord(id: String, data: Map<String, Any?>): Record =
            Record(
                data["recordType"] as? String ?: Record.Type.UNKNOWN.name,
                data["status"] as? String ?: Record.Status.SUCCESS.value,
                data["sourceURL"] as? String,
                null,
                (data["lastReadCharIndex"] as? Number)?.toInt(),
                data["coverImagePath"] as? String,
            ).apply {
                this.id = id
                title = data["title"] as? String
                description = data["description"] as? String
                owner = data["owner"] as? String
                createdAt = data["createdAt"] as? Timestamp
            }
    }
}

/** AuthRepository's user as a flow (the user part of its userFlow). */
fun AuthRepository.observeUser(): Flow<FirebaseUser?> = userFlow().map { it.first }

/** Stand-in for app.analytics.AnalyticsManager (issue 3): logs the event. */
object HomeTracking {
    fun track(eventName: String, properties: Map<String, Any> = emptyMap()) {
        Log.d("AnalyticsManagerLogging", "track: eventName: android_$eventName, properties : $properties")
    }
}

/** Stand-in for app.analytics.DripManager (issue 3): logs the drip event. */
class HomeDrip {
    enum class DripEventType(val eventName: String) { USAGE_DOCUMENT_IMPORTED("android_usage_document_imported") }

    fun logEvent(event: DripEventType, properties: Map<String, Any>?) {
        Log.d("DripManager", "${event.eventName} $properties")
    }
}

/** Stand-in for app.storage.SettingsStore (issue 3): the last page the listen screen showed. */
class HomeSettings(private val preferences: SharedPreferences) {
    val lastPage: Flow<Long> = MutableStateFlow(preferences.getLong("LAST_PAGE", 0L))
}

/**
 * Stand-in for issue 4's ProcessPageWorker: the unique work name Home queues imports under. Its
 * work (turning a pending record into a record) comes with issue 4.
 */
class HomeProcessPageWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result = Result.success()

    companion object {
        const val UNIQUE_WORK_NAME = "ProcessPage"
    }
}

/** The built-in demo articles are the seed records. */
val LibraryItem.isDemoArticle: Boolean get() = app.storage.SeedRecords.records.any { it.id == id }

/** Drops every pending import (the "updating library" notification's Cancel). */
suspend fun HomeLibrary.deletePendingRecords() {
    pendingRecordDao.deleteAll()
}
