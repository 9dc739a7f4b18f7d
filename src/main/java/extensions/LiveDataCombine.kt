package extensions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/** A LiveData of [combine] over the latest values of [first] and [second] (null until each has one). */
fun <A, B, R> combineLiveData(first: LiveData<A>, second: LiveData<B>, combine: (A?, B?) -> R): LiveData<R> {
    val result = MediatorLiveData<R>()
    result.addSource(first) { result.value = combine(it, second.value) }
    result.addSource(second) { result.value = combine(first.value, it) }
    return result
}
