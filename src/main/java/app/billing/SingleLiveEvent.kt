package app.billing

import android.util.Log
import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A lifecycle-aware observable that sends only new updates after subscription.
 *
 * This LiveData only calls the observable if there's an explicit call to [setValue].
 *
 * Note that only one observer is going to be notified of changes.
 */
class SingleLiveEvent<T> : MutableLiveData<T>() {

    val pending = AtomicBoolean(false)

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Only warns; the new observer is still registered.
        if (hasActiveObservers()) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.")
        }
        // Each observer is wrapped together with this instance so the wrapper can see pending.
        // as app.billing.ActionObserver(this, observer) (kind 0) does; ActionObserver comes into the
        // build with its other users (EditTextActivity, HomeActivity, the onboarding and scan
        // fragments)
        super.observe(owner) { value ->
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(value)
            }
        }
    }

    @MainThread
    override fun setValue(t: T) {
        // Set before dispatch so the wrapper sees a new value waiting.
        pending.set(true)
        super.setValue(t)
    }
}
