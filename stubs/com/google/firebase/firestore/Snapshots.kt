// Stand-in for com.google.firebase.firestore's DocumentSnapshot, QuerySnapshot and
// SnapshotMetadata (firebase-firestore is not served here).
package com.google.firebase.firestore

class SnapshotMetadata internal constructor(val isFromCache: Boolean, private val pendingWrites: Boolean = false) {
    fun hasPendingWrites(): Boolean = pendingWrites
}

class DocumentSnapshot internal constructor(val reference: DocumentReference, private val data: Map<String, Any?>?) {
    val id: String get() = reference.id
    val metadata = SnapshotMetadata(false)

    fun exists(): Boolean = data != null
    fun getData(): Map<String, Any?>? = data
    /** Every write here is applied at once, so no server timestamp is ever pending. */
    fun getData(behavior: ServerTimestampBehavior): Map<String, Any?>? = data
    fun get(field: String): Any? = data?.get(field)
    fun getString(field: String): String? = data?.get(field) as? String

    /** The document as [valueType], filled by field name and @PropertyName; null when it doesn't exist. */
    fun <T> toObject(valueType: Class<T>): T? = data?.let { ObjectMapper.fromMap(it, valueType) }

    enum class ServerTimestampBehavior { NONE, ESTIMATE, PREVIOUS }
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) : Iterable<DocumentSnapshot> {
    override fun iterator(): Iterator<DocumentSnapshot> = documents.iterator()
    val metadata = SnapshotMetadata(false)
    val isEmpty: Boolean get() = documents.isEmpty()
    fun size(): Int = documents.size
    fun <T> toObjects(clazz: Class<T>): List<T> = documents.mapNotNull { it.toObject(clazz) }
}
