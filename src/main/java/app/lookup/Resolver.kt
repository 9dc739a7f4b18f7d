package app.lookup

import kotlin.reflect.KProperty

/**
 * Resolver that resolves [V] given [T] and a [kotlin.reflect.KProperty].
 */
fun interface Resolver<T, V> {
  fun resolve(key: T, property: KProperty<*>): V
}
