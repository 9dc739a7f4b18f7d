// Stand-in for com.google.firebase.firestore's Query, CollectionReference and DocumentReference
// (firebase-firestore is not served here), over FirebaseFirestore's in-memory documents.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import java.util.UUID

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val path: String,
    private val filters: List<(Map<String, Any?>) -> Boolean> = emptyList(),
    private val order: List<Pair<String, Direction>> = emptyList(),
    private val max: Long = Long.MAX_VALUE,
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun whereEqualTo(field: String, value: Any?): Query = Query(firestore, path, filters + { it[field] == value }, order, max)

    fun orderBy(field: String, direction: Direction = Direction.ASCENDING): Query =
        Query(firestore, path, filters, order + (field to direction), max)

    fun limit(limit: Long): Query = Query(firestore, path, filters, order, limit)

    fun get(): Task<QuerySnapshot> = get(Source.DEFAULT)

    /** Delivers the query's result now and again after every write to the store. */
    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration =
        firestore.listen { listener.onEvent(get(Source.DEFAULT).result, null) }

    @Suppress("UNCHECKED_CAST")
    fun get(source: Source): Task<QuerySnapshot> {
        // The source is ignored, so every read comes from the in-memory store.
        var docs = firestore.children(path).filter { (_, data) -> filters.all { f -> f(data) } }
        for ((field, direction) in order.reversed()) {
            // Documents lacking the field sort first as null, where the real SDK leaves them out
            // of the result.
            val cmp = compareBy<Pair<String, Map<String, Any?>>> { it.second[field] as Comparable<Any>? }
            docs = docs.sortedWith(if (direction == Direction.ASCENDING) cmp else cmp.reversed())
        }
        return done(QuerySnapshot(docs.take(max.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()).map { (p, data) ->
            QueryDocumentSnapshot(DocumentReference(firestore, p), data)
        }))
    }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, path: String) : Query(firestore, path) {
    val id: String get() = path.substringAfterLast('/')

    /** A new document with a random 20-character id, written only when set. */
    fun document(): DocumentReference = document(UUID.randomUUID().toString().replace("-", "").take(20))

    fun document(documentPath: String): DocumentReference = DocumentReference(firestore, "$path/${documentPath.trim('/')}")
}

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String): CollectionReference = CollectionReference(firestore, "$path/${collectionPath.trim('/')}")

    fun get(): Task<DocumentSnapshot> = get(Source.DEFAULT)

    fun get(source: Source): Task<DocumentSnapshot> = done(DocumentSnapshot(this, firestore.read(path)))

    /** Writes a map or an object (by its fields and @PropertyName), replacing the document. */
    fun set(data: Any): Task<Void?> = set(data, SetOptions.OVERWRITE)

    fun set(data: Any, options: SetOptions): Task<Void?> {
        firestore.write(path, ObjectMapper.toMap(data), options.merge)
        return done(null)
    }

    fun update(data: Map<String, Any?>): Task<Void?> {
        // A missing document throws here at once, where the real SDK returns a task that fails
        // with NOT_FOUND; dotted keys are stored as they are, not as nested field paths.
        if (firestore.read(path) == null) throw IllegalStateException("NOT_FOUND: No document to update: $path")
        firestore.write(path, data, true)
        return done(null)
    }

    fun delete(): Task<Void?> {
        firestore.remove(path)
        return done(null)
    }
}

class SetOptions private constructor(internal val merge: Boolean) {
    companion object {
        internal val OVERWRITE = SetOptions(false)

        @JvmStatic
        fun merge(): SetOptions = SetOptions(true)
    }
}

enum class Source { DEFAULT, SERVER, CACHE }
