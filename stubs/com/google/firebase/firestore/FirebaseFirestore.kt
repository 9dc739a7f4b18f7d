// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which the registry does not
// serve: in-memory collections of documents (maps) with where-equal / orderBy / limit queries, get,
// set (whole or merged with SetOptions.merge(), for Home's archive / delete / rename) and delete. Only the members the account merge (app.auth.AuthRepository) calls; the library
// area's fuller stand-in supersedes it with the same public names. Tasks are the real ones.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseFirestore private constructor() {

    /** Documents by collection path, then id. */
    internal val collections = HashMap<String, LinkedHashMap<String, Map<String, Any?>>>()

    fun collection(path: String): CollectionReference = CollectionReference(this, path)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

open class Query internal constructor(
    internal val db: FirebaseFirestore,
    internal val path: String,
    private val filters: List<Pair<String, Any?>> = emptyList(),
    private val order: Pair<String, Direction>? = null,
    private val max: Long = Long.MAX_VALUE,
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun whereEqualTo(field: String, value: Any?): Query = Query(db, path, filters + (field to value), order, max)

    fun orderBy(field: String, direction: Direction): Query = Query(db, path, filters, field to direction, max)

    fun limit(limit: Long): Query = Query(db, path, filters, order, limit)

    fun get(): Task<QuerySnapshot> {
        val docs = synchronized(db) { db.collections[path]?.entries?.map { it.key to it.value }.orEmpty() }
            .filter { (_, data) -> filters.all { (f, v) -> data[f] == v } }
            .let { list ->
                val (field, dir) = order ?: return@let list
                @Suppress("UNCHECKED_CAST")
                val sorted = list.sortedWith(compareBy(nullsFirst()) { it.second[field] as Comparable<Any>? })
                if (dir == Direction.DESCENDING) sorted.reversed() else sorted
            }
            .take(max.coerceAtMost(Int.MAX_VALUE.toLong()).toInt())
            .map { (id, data) -> QueryDocumentSnapshot(id, data) }
        return Tasks.forResult(QuerySnapshot(docs))
    }
}

class CollectionReference internal constructor(db: FirebaseFirestore, path: String) : Query(db, path) {
    fun document(id: String): DocumentReference = DocumentReference(db, path, id)
}

class DocumentReference internal constructor(private val db: FirebaseFirestore, private val path: String, val id: String) {

    fun set(data: Any): Task<Void> {
        @Suppress("UNCHECKED_CAST")
        val map = LinkedHashMap(data as Map<String, Any?>)
        synchronized(db) { db.collections.getOrPut(path) { LinkedHashMap() }[id] = map }
        return Tasks.forResult(null)
    }

    /** With SetOptions.merge() the given fields are written over the stored ones; others stay. */
    fun set(data: Any, options: SetOptions): Task<Void> {
        if (!options.merge) return set(data)
        @Suppress("UNCHECKED_CAST")
        val fields = data as Map<String, Any?>
        synchronized(db) {
            val docs = db.collections.getOrPut(path) { LinkedHashMap() }
            docs[id] = LinkedHashMap(docs[id].orEmpty()).apply { putAll(fields) }
        }
        return Tasks.forResult(null)
    }

    fun delete(): Task<Void> {
        synchronized(db) { db.collections[path]?.remove(id) }
        return Tasks.forResult(null)
    }

    fun get(): Task<DocumentSnapshot> =
        Tasks.forResult(DocumentSnapshot(id, synchronized(db) { db.collections[path]?.get(id) }))
}

open class DocumentSnapshot internal constructor(val id: String, private val data: Map<String, Any?>?) {
    enum class ServerTimestampBehavior { NONE, ESTIMATE, PREVIOUS }

    fun exists(): Boolean = data != null

    fun getData(): Map<String, Any?>? = data?.let { LinkedHashMap(it) }

    fun getData(behavior: ServerTimestampBehavior): Map<String, Any?>? = getData()
}

class QueryDocumentSnapshot internal constructor(id: String, data: Map<String, Any?>) : DocumentSnapshot(id, data)

class QuerySnapshot internal constructor(val documents: List<QueryDocumentSnapshot>) : Iterable<QueryDocumentSnapshot> {
    override fun iterator(): Iterator<QueryDocumentSnapshot> = documents.iterator()
}

/** How set() writes: over the whole document, or merged into the stored fields (merge()). */
class SetOptions private constructor(internal val merge: Boolean) {
    companion object {
        @JvmStatic
        fun merge(): SetOptions = SetOptions(true)
    }
}
