package com.belmerix.speechify2.models

import app.localdb.ProcessedPage
import java.util.Date

/** A document of items/{record}/pages: where its HTML text (or scanned image) is kept, and its place. */
data class Page(
    var uid: String = "",
    var storagePath: String? = null,
    var imagePath: String? = null,
    var index: Int = 0,
)

/** The local cache row of this page of [recordUid], not yet holding its text. */
fun Page.toProcessedPage(recordUid: String): ProcessedPage =
    ProcessedPage(uid, recordUid, Date(), index, imagePath, storagePath)
