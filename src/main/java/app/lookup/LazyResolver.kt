package app.lookup

import kotlin.reflect.KProperty

/** A delegate that computes its value once, on first read. */
class LazyResolver<T>(initializer: () -> T) : Resolver<Any?, T> {
    private val value by lazy(initializer)
    override fun resolve(key: Any?, property: KProperty<*>): T = value
}
