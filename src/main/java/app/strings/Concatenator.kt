package app.strings

/** Joins strings into a StringBuilder of the given starting capacity. */
object Concatenator {
    @JvmStatic
    fun concat(capacity: Int, vararg parts: String?): StringBuilder {
        val builder = StringBuilder(capacity)
        parts.forEach { builder.append(it) }
        return builder
    }
}
