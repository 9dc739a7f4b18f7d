// Stand-in for the Firebase Realtime Database (com.google.firebase:firebase-database), which the
// registry does not serve: one in-memory JSON tree for the process. References read and write paths
// of it (get, setValue with null to remove); members are the ones the app calls. Tasks are the real
// play-services-tasks ones.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseDatabase private constructor() {

    /** The whole tree: maps for objects, anything else for leaves. */
    internal val root = LinkedHashMap<String, Any?>()

    val reference: DatabaseReference
        get() = DatabaseReference(this, emptyList())

    fun getReference(path: String): DatabaseReference = reference.child(path)

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}

class DatabaseReference internal constructor(private val db: FirebaseDatabase, private val path: List<String>) {

    val key: String?
        get() = path.lastOrNull()

    fun child(pathString: String): DatabaseReference =
        DatabaseReference(db, path + pathString.split('/').filter { it.isNotEmpty() })

    fun get(): Task<DataSnapshot> = Tasks.forResult(DataSnapshot(key, synchronized(db) { copy(read()) }))

    /** Writes the value (maps become children); null removes the node. */
    fun setValue(value: Any?): Task<Void> {
        synchronized(db) {
            if (path.isEmpty()) {
                db.root.clear()
                (value as? Map<*, *>)?.forEach { (k, v) -> db.root[k.toString()] = copy(v) }
                return Tasks.forResult(null)
            }
            var node: MutableMap<String, Any?> = db.root
            for (segment in path.dropLast(1)) {
                @Suppress("UNCHECKED_CAST")
                node = (node[segment] as? MutableMap<String, Any?>) ?: LinkedHashMap<String, Any?>().also {
                    if (value == null) return Tasks.forResult(null)
                    node[segment] = it
                }
            }
            if (value == null) node.remove(path.last()) else node[path.last()] = copy(value)
        }
        return Tasks.forResult(null)
    }

    fun removeValue(): Task<Void> = setValue(null)

    private fun read(): Any? {
        var node: Any? = db.root
        for (segment in path) node = (node as? Map<*, *>)?.get(segment) ?: return null
        return node
    }

    private fun copy(v: Any?): Any? = when (v) {
        is Map<*, *> -> LinkedHashMap<String, Any?>().also { m -> v.forEach { (k, x) -> m[k.toString()] = copy(x) } }
        else -> v
    }
}

class DataSnapshot internal constructor(val key: String?, val value: Any?) {

    fun exists(): Boolean = value != null && !(value is Map<*, *> && value.isEmpty())

    /**
     * The value as an instance of the class, as the SDK's class mapper makes it: a map's entries
     * set the class's properties of the same names (no-argument constructor needed); null when
     * there is no value.
     */
    fun <T> getValue(valueType: Class<T>): T? {
        val map = value as? Map<*, *> ?: return valueType.cast(value)
        val instance = valueType.getDeclaredConstructor().newInstance()
        for ((k, v) in map) {
            val field = generateSequence<Class<*>>(valueType) { it.superclass }
                .mapNotNull { c -> c.declaredFields.firstOrNull { it.name == k } }.firstOrNull() ?: continue
            field.isAccessible = true
            field.set(instance, v)
        }
        return instance
    }

    fun child(path: String): DataSnapshot {
        var node: Any? = value
        for (segment in path.split('/').filter { it.isNotEmpty() }) node = (node as? Map<*, *>)?.get(segment)
        return DataSnapshot(path.substringAfterLast('/'), node)
    }
}
