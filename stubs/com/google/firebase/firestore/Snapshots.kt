// Stand-in for com.google.firebase.firestore's DocumentSnapshot, QuerySnapshot and
// SnapshotMetadata (firebase-firestore is not served here).
package com.google.firebase.firestore

class SnapshotMetadata internal constructor(val isFromCache: Boolean, private val pendingWrites: Boolean = false) {
    fun hasPendingWrites(): Boolean = pendingWrites
}

open class DocumentSnapshot internal constructor(val reference: DocumentReference, private val data: Map<String, Any?>?) {
    enum class ServerTimestampBehavior { NONE, ESTIMATE, PREVIOUS }

    val id: String get() = reference.id
    val metadata = SnapshotMetadata(false)

    fun exists(): Boolean = data != null
    fun getData(): Map<String, Any?>? = data
    fun getData(behavior: ServerTimestampBehavior): Map<String, Any?>? = data
    fun get(field: String): Any? = data?.get(field)
    fun getString(field: String): String? = data?.get(field) as? String

    /** The document as [valueType], filled by field name and @PropertyName; null when it doesn't exist. */
    fun <T> toObject(valueType: Class<T>): T? = data?.let { ObjectMapper.fromMap(it, valueType) }
}

/** A document of a query result (it always exists). */
class QueryDocumentSnapshot internal constructor(reference: DocumentReference, data: Map<String, Any?>) :
    DocumentSnapshot(reference, data)

class QuerySnapshot internal constructor(val documents: List<QueryDocumentSnapshot>) : Iterable<QueryDocumentSnapshot> {
    override fun iterator(): Iterator<QueryDocumentSnapshot> = documents.iterator()
    val metadata = SnapshotMetadata(false)
    val isEmpty: Boolean get() = documents.isEmpty()
    fun size(): Int = documents.size
    fun <T> toObjects(clazz: Class<T>): List<T> = documents.mapNotNull { it.toObject(clazz) }
}
