// Stand-in for com.google.firebase.storage.CancellableTask (firebase-storage is not served here):
// the kind of task app/callbacks cancels on timeout. No stand-in task is of this kind: they finish at once.
package com.google.firebase.storage

interface CancellableTask {
    fun isInProgress(): Boolean
    fun cancel(): Boolean
}
