package util

import app.localdb.PendingRecordWithAttachments

object ViewFinder {
    /** What a pending row shows: its type, image paths and states, and attachment contents. */
    @JvmStatic
    fun contentKey(item: PendingRecordWithAttachments): List<Any?> = listOf(
        item.pendingRecord.recordType,
        item.recordImages.map { it.path to it.status },
        item.fileRecord?.path,
        item.textRecord?.let { it.title to it.text },
        item.zenveZoRecord?.let { listOf(it.url, it.title, it.text, it.previewUrl) },
    )
}
