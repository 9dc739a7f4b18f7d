/*
 * Bridges Play services Tasks to callers: awaitResult blocks the calling thread for up to a
 * timeout in seconds, and asFlow emits completion as a Resource through TaskResultForwarder.
 */
package app.callbacks

import app.billing.Resource
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.storage.CancellableTask
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.channels.awaitClose

fun <T> Task<T>.awaitResult(timeout: Long): T? {
    var result: T? = null
    try {
        result = Tasks.await(this, timeout, TimeUnit.SECONDS)
    } catch (e: TimeoutException) {
        e.printStackTrace()
        // On timeout the result stays null, and only a cancellable task that is still running gets
        // cancelled.
        if (this is CancellableTask) {
            if (!isComplete) {
                cancel()
            }
        }
    }

    return result
}

fun <T> Task<T>.asFlow() = callbackFlow<Resource<T>> {

    val forwarder = TaskResultForwarder(this, this@asFlow)

    addOnCompleteListener(forwarder)

    awaitClose {

        if (this@asFlow is CancellableTask) {
            this@asFlow.cancel()
        }
    }
}
