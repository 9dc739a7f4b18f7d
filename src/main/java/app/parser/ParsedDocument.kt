package app.parser

/** A parsed import: its title and its pages (chapters) of plain text. */
data class ParsedDocument(val name: String?, val chapters: List<String>) {
    val title: String? get() = name
    val text: List<String> get() = chapters
}
