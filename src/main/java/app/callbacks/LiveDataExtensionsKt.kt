/*
 * Merges two LiveData: whenever either one emits, the combiner runs again on both current values,
 * getting null for a source that has no value yet.
 */
package app.callbacks

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

inline fun <T1, T2, R> combineLatest(
    lD1: LiveData<T1>,
    source: LiveData<T2>,
    crossinline combiner: (T1?, T2?) -> R?
): LiveData<R> = MediatorLiveData<R>().apply {

    val update: () -> Unit = { value = combiner(lD1.value, source.value) }

    addSource(lD1) { update() }
    addSource(source) { update() }
}
