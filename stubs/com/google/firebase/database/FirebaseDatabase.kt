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

    /** Value listeners by the reference they watch; each is told the value again after every write. */
    internal val valueListeners = java.util.concurrent.CopyOnWriteArrayList<Pair<DatabaseReference, ValueEventListener>>()

    internal fun notifyListeners() {
        for ((ref, listener) in valueListeners) listener.onDataChange(ref.snapshot())
    }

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

    fun get(): Task<DataSnapshot> = Tasks.forResult(snapshot())

    internal fun snapshot(): DataSnapshot = DataSnapshot(key, synchronized(db) { copy(read()) })

    /** Told the current value now and after each write. */
    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        db.valueListeners += this to listener
        listener.onDataChange(snapshot())
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) {
        // the list's own removeIf, atomic (Kotlin's removeAll goes by index and fails when another thread changes the list)
        db.valueListeners.removeIf { it.second === listener }
    }

    /**
     * Runs the handler on the node's current value; a success result writes the new value. The
     * handler is told the outcome (the stand-in runs it at once: no contention, no retries).
     */
    fun runTransaction(handler: Transaction.Handler) {
        val data = MutableData(key, snapshot().value)
        val result = try {
            handler.doTransaction(data)
        } catch (e: Exception) {
            handler.onComplete(DatabaseError(e.message ?: "transaction failed"), false, null)
            return
        }
        if (result.success) setValue(data.value)
        handler.onComplete(null, result.success, snapshot())
    }

    /** Writes the value (maps become children); null removes the node. */
    fun setValue(value: Any?): Task<Void> {
        synchronized(db) {
            if (path.isEmpty()) {
                db.root.clear()
                (value as? Map<*, *>)?.forEach { (k, v) -> db.root[k.toString()] = copy(v) }
                db.notifyListeners()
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
        db.notifyListeners()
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
        null, is String, is Number, is Boolean, is List<*> -> v
        // An object is stored as its fields, as the SDK's class mapper writes it (nulls left out).
        else -> LinkedHashMap<String, Any?>().also { m ->
            generateSequence<Class<*>>(v.javaClass) { it.superclass }.takeWhile { it != Any::class.java }
                .flatMap { it.declaredFields.asSequence() }
                .filter { !java.lang.reflect.Modifier.isStatic(it.modifiers) }
                .forEach { f -> f.isAccessible = true; f.get(v)?.let { x -> m.putIfAbsent(f.name, copy(x)) } }
        }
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
            // an enum is stored by its name, as the SDK's mapper writes it
            @Suppress("UNCHECKED_CAST", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
            val converted = if (field.type.isEnum && v is String) {
                java.lang.Enum.valueOf(field.type as Class<out Enum<*>>, v)
            } else v
            field.set(instance, converted)
        }
        return instance
    }

    fun child(path: String): DataSnapshot {
        var node: Any? = value
        for (segment in path.split('/').filter { it.isNotEmpty() }) node = (node as? Map<*, *>)?.get(segment)
        return DataSnapshot(path.substringAfterLast('/'), node)
    }
}
