package app.strings

/** A StringBuilder of the given capacity holding [parts] in order. */
object Concatenator {
    @JvmStatic
    fun concat(capacity: Int, vararg parts: String?): StringBuilder =
        StringBuilder(capacity.coerceAtLeast(16)).apply { parts.forEach { append(it) } }
}
