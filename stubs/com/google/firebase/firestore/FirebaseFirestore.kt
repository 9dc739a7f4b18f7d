// Stand-in for com.google.firebase.firestore (firebase-firestore is not served here): an in-memory
// document store with the members the app calls. Documents are maps keyed by their path.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.TreeMap

class FirebaseFirestore internal constructor() {
    internal val documents = TreeMap<String, MutableMap<String, Any?>>()
    private val listeners = java.util.concurrent.CopyOnWriteArrayList<() -> Unit>()

    /** Runs [onChange] now and after every write, until the registration is removed. */
    internal fun listen(onChange: () -> Unit): ListenerRegistration {
        listeners += onChange
        onChange()
        return ListenerRegistration { listeners -= onChange }
    }

    private fun changed() = listeners.forEach { it() }

    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath.trim('/'))

    fun document(documentPath: String): DocumentReference = DocumentReference(this, documentPath.trim('/'))

    internal fun read(path: String): Map<String, Any?>? = synchronized(documents) { documents[path]?.toMap() }

    internal fun write(path: String, data: Map<String, Any?>, merge: Boolean) = synchronized(documents) {
        val old = documents[path]
        documents[path] = if (merge && old != null) (old + data).toMutableMap() else data.toMutableMap()
    }.also { changed() }

    internal fun remove(path: String) = synchronized(documents) { documents.remove(path) }.also { changed() }

    /** Documents directly in a collection, in id order. */
    internal fun children(collectionPath: String): List<Pair<String, Map<String, Any?>>> = synchronized(documents) {
        documents.entries.filter { (p, _) ->
            p.startsWith("$collectionPath/") && !p.substring(collectionPath.length + 1).contains('/')
        }.map { it.key to it.value.toMap() }
    }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

internal fun <T> done(value: T): Task<T> = Tasks.forResult(value)
