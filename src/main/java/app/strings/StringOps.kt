package app.strings

/** String-length arithmetic used to size builders. */
object StringOps {
    /** The string's length plus extra: ("abc", 5) gives 8. */
    @JvmStatic
    fun addLength(text: String?, extra: Int): Int = (text?.length ?: 0) + extra
}
