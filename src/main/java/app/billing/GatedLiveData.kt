/*
 * Wraps every observer in a GatedObserver whose pending flag each setValue raises. An observer
 * therefore hears only values set after it registered, not the value LiveData would replay on
 * subscribe.
 */
package app.billing

import androidx.annotation.MainThread
import androidx.collection.ArraySet
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

/**
 * LiveData that delivers to each observer only the values set after it subscribed.
 */
class GatedLiveData<T> : MediatorLiveData<T>() {

    private val observers = ArraySet<GatedObserver<in T>>(0)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val gatedObserver = GatedObserver(observer)
        observers.add(gatedObserver)
        super.observe(owner, gatedObserver)
    }

    @MainThread
    override fun removeObserver(observer: Observer<in T>) {
        // Callers may pass either a wrapper or their own observer. A wrapper is removed directly;
        // otherwise the loop removes only the first wrapper that holds that observer.
        if (observers.remove(observer)) {
            super.removeObserver(observer)
            return
        }
        val iterator = observers.iterator()
        while (iterator.hasNext()) {
            val wrapper = iterator.next()
            if (wrapper.observer == observer) {
                iterator.remove()
                super.removeObserver(wrapper)
                break
            }
        }
    }

    @MainThread
    override fun setValue(t: T?) {
        observers.forEach { it.pending = true }
        super.setValue(t)
    }

    private class GatedObserver<T>(val observer: Observer<in T>) : Observer<T> {
        var pending = false

        /**
         * Clearing the flag before delivery makes a redispatch of the same value, for example on
         * reactivation, a no-op.
         */
        override fun onChanged(t: T) {
            if (pending) {
                pending = false
                observer.onChanged(t)
            }
        }
    }
}
