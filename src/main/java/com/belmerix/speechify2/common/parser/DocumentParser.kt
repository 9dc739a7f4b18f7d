package com.belmerix.speechify2.common.parser

/** The error codes the parsers and LibraryRepository return (Resource.Failure's error). */
object DocumentParser {
    /** Order matters: ProcessPageWorker.errorToStringRes maps the ordinal to a message. */
    enum class Error {
        ERROR_FILE_TOO_BIG, ERROR_NO_TEXT, ERROR_MEMORY, ERROR_UNKNOWN, ERROR_DOCUMENT_TYPE_NOT_RECOGNIZED, ERROR_NETWORK,
    }
}
