// Stand-in for com.google.firebase.storage (firebase-storage is not served here): files kept in
// memory by path, with the members the app calls.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps uploaded files in one in-memory map, keyed by path without a leading slash and shared by
 * every reference of the single instance; unlike Firebase, whose calls go over the network and
 * complete later, each call here returns an already finished task.
 */
class FirebaseStorage internal constructor() {
    internal val files = ConcurrentHashMap<String, Pair<ByteArray, StorageMetadata?>>()

    val reference: StorageReference get() = StorageReference(this, "")

    fun getReference(location: String): StorageReference = reference.child(location)

    companion object {
        private val instance = FirebaseStorage()

        @JvmStatic
        fun getInstance(): FirebaseStorage = instance
    }
}

class StorageReference internal constructor(val storage: FirebaseStorage, private val location: String) {
    /** The full path, with a leading slash, as Firebase gives it. */
    val path: String get() = "/$location"
    val name: String get() = location.substringAfterLast('/')

    fun child(pathString: String): StorageReference =
        StorageReference(storage, listOf(location, pathString.trim('/')).filter { it.isNotEmpty() }.joinToString("/"))

    fun putBytes(bytes: ByteArray): Task<UploadTask.TaskSnapshot> = putBytes(bytes, null)

    fun putBytes(bytes: ByteArray, metadata: StorageMetadata?): Task<UploadTask.TaskSnapshot> {
        storage.files[location] = bytes.copyOf() to metadata
        return Tasks.forResult(UploadTask.TaskSnapshot(this, bytes.size.toLong()))
    }

    fun getBytes(maxDownloadSizeBytes: Long): Task<ByteArray> {
        val (bytes, _) = storage.files[location] ?: return Tasks.forException(notFound())
        if (bytes.size > maxDownloadSizeBytes) return Tasks.forException(StorageException("Object exceeds max size", StorageException.ERROR_UNKNOWN))
        return Tasks.forResult(bytes.copyOf())
    }

    fun getFile(destinationUri: Uri): Task<FileDownloadTask.TaskSnapshot> = getFile(File(destinationUri.path!!))

    fun getFile(destinationFile: File): Task<FileDownloadTask.TaskSnapshot> {
        val (bytes, _) = storage.files[location] ?: return Tasks.forException(notFound())
        destinationFile.writeBytes(bytes)
        return Tasks.forResult(FileDownloadTask.TaskSnapshot(bytes.size.toLong()))
    }

    /**
     * Built from the path alone, unlike Firebase, which obtains a download URL carrying a token
     * from the service.
     */
    val downloadUrl: Task<Uri>
        get() = if (storage.files.containsKey(location)) Tasks.forResult(Uri.parse("https://storage.local/$location"))
        else Tasks.forException(notFound())

    val metadata: Task<StorageMetadata>
        get() = storage.files[location]?.let { Tasks.forResult(it.second ?: StorageMetadata()) } ?: Tasks.forException(notFound())

    fun delete(): Task<Void?> =
        if (storage.files.remove(location) != null) Tasks.forResult(null) else Tasks.forException(notFound())

    private fun notFound() = StorageException("Object does not exist at location.", StorageException.ERROR_OBJECT_NOT_FOUND)
}

class UploadTask private constructor() {
    class TaskSnapshot internal constructor(val storage: StorageReference, val bytesTransferred: Long) {
        val totalByteCount: Long get() = bytesTransferred
    }
}

class FileDownloadTask private constructor() {
    class TaskSnapshot internal constructor(val totalByteCount: Long) {
        val bytesTransferred: Long get() = totalByteCount
    }
}

class StorageMetadata internal constructor(val contentType: String? = null) {
    class Builder {
        private var contentType: String? = null
        fun setContentType(contentType: String?): Builder = apply { this.contentType = contentType }
        fun build(): StorageMetadata = StorageMetadata(contentType)
    }
}

class StorageException internal constructor(message: String, val errorCode: Int) : Exception(message) {
    companion object {
        const val ERROR_UNKNOWN = -13000
        const val ERROR_OBJECT_NOT_FOUND = -13010
    }
}
