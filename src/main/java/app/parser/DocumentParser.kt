package app.parser

import app.billing.Resource

/** Turns one pending import into a title and its pages of text. */
interface DocumentParser {
    suspend fun parse(): Resource<ParsedDocument>
}
