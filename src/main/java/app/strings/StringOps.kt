package app.strings

/** Sizes for string building: [text]'s length plus [extra]. */
object StringOps {
    @JvmStatic
    fun addLength(text: String?, extra: Int): Int = (text?.length ?: 4) + extra
}
