// Stand-in for com.google.firebase.functions (firebase-functions is not served here): callable
// functions are handlers in memory, the one deployed being `annotateImage` (AnnotateImage.kt, OCR by
// tesseract); a function with no handler fails as an unreachable server does.
package com.google.firebase.functions

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.TimeUnit

class FirebaseFunctions internal constructor() {
    internal val handlers = mapOf<String, (Any?) -> Any?>("annotateImage" to ::annotateImage)

    fun getHttpsCallable(name: String): HttpsCallableReference = HttpsCallableReference(this, name)

    companion object {
        private val instance = FirebaseFunctions()

        @JvmStatic
        fun getInstance(): FirebaseFunctions = instance
    }
}

class HttpsCallableReference internal constructor(private val functions: FirebaseFunctions, private val name: String) {
    private var timeoutMillis = 70_000L

    fun withTimeout(timeout: Long, units: TimeUnit): HttpsCallableReference = apply { timeoutMillis = units.toMillis(timeout) }

    fun call(data: Any?): Task<HttpsCallableResult> {
        val handler = functions.handlers[name]
            ?: return Tasks.forException(FirebaseFunctionsException("UNAVAILABLE: no function $name"))
        return try {
            Tasks.forResult(HttpsCallableResult(handler(data)))
        } catch (e: Exception) {
            Tasks.forException(FirebaseFunctionsException("INTERNAL: ${e.message}"))
        }
    }
}

/** The function's reply; its one field is named data, as in the real class (the app serialises it with Gson). */
class HttpsCallableResult internal constructor(private val data: Any?) {
    fun getData(): Any? = data
}

class FirebaseFunctionsException internal constructor(message: String) : Exception(message)
