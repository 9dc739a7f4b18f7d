package app.lookup

/** A lazily computed value: the initializer runs once, on first read. */
class LazyResolver<T>(initializer: () -> T) : Lazy<T> by lazy(initializer)
