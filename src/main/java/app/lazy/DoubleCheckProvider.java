/*
 * Caches the first value the wrapped provider returns and hands that same value to every later
 * get(), creating it at most once under the instance lock.
 */
package app.lazy;

import javax.inject.Provider;

/**
 * Thread-safe double-check locking implementation of {@link Provider}.
 */
public class DoubleCheckProvider<T> implements Provider<T> {

    public static final Object UNINITIALIZED = new Object();
    public volatile Provider<T> provider;
    /**
     * UNINITIALIZED marks "not yet created", so a provider that returns null still counts as
     * created; volatile lets readers skip the lock once the value is set.
     */
    public volatile Object instance = UNINITIALIZED;

    public DoubleCheckProvider(Provider<T> provider) {
        this.provider = provider;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        Object result = instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = instance;
                if (result == UNINITIALIZED) {
                    result = provider.get();
                    // The lock is reentrant, so a provider that calls back into get() can set
                    // instance first; a different result then throws here.
                    checkCircularDependency(instance, result);
                    instance = result;
                    provider = null;
                }
            }
        }
        return (T) result;
    }

    public static Object checkCircularDependency(Object currentInstance, Object instanceToSet) {
        if (currentInstance != UNINITIALIZED && currentInstance != instanceToSet) {
            throw new IllegalStateException(
                    "Scoped provider was invoked recursively returning different results: "
                            + currentInstance
                            + " & "
                            + instanceToSet
                            + ". This is likely due to a circular dependency.");
        }
        return instanceToSet;
    }
}
