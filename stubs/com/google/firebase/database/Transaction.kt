// Stand-in for the Firebase Realtime Database (not served): the transaction, value-listener and
// error types the app calls, used by DatabaseReference.runTransaction / addValueEventListener in
// FirebaseDatabase.kt.
package com.google.firebase.database

/** The node's value inside a transaction; the handler reads and replaces it. */
class MutableData internal constructor(val key: String?, var value: Any?) {
    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(valueType: Class<T>): T? {
        val v = value
        // Numbers come back in the asked width, as the SDK converts them.
        if (v is Number) when (valueType) {
            Int::class.javaPrimitiveType, Int::class.javaObjectType -> return v.toInt() as T
            Long::class.javaPrimitiveType, Long::class.javaObjectType -> return v.toLong() as T
            Double::class.javaPrimitiveType, Double::class.javaObjectType -> return v.toDouble() as T
        }
        return DataSnapshot(key, v).getValue(valueType)
    }
}

object Transaction {
    class Result internal constructor(internal val success: Boolean)

    @JvmStatic
    fun success(data: MutableData): Result = Result(true)

    @JvmStatic
    fun abort(): Result = Result(false)

    interface Handler {
        fun doTransaction(currentData: MutableData): Result
        fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?)
    }
}

class DatabaseError(val message: String) {
    fun toException(): DatabaseException = DatabaseException(message)
}

class DatabaseException(message: String) : RuntimeException(message)

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}
