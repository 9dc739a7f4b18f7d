/*
 * Models one library record as stored in Firestore and resolves the image shown as its cover. Type
 * and status are kept as raw strings under their Firestore field names, and excluded getters map
 * them to the Type and Status enums. Any unrecognised string falls back to UNKNOWN or
 * UNINITIALIZED. getDrawable picks a source by cover path and record type, then either awaits a
 * Glide load through the suspending get or returns a bundled icon, in both cases wrapped in
 * RecordCoverDrawable.
 */
package com.belmerix.speechify2.models

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.belmerix.speechify2.R
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.PropertyName

/**
 * Firestore reads and writes the constructor properties under the names in their PropertyName
 * annotations, so charIndex is stored as lastReadCharIndex. coverImagePath is the only property
 * with a default, which makes it optional when constructing.
 */
data class Record(
    @PropertyName("recordType") @get:PropertyName("recordType") @set:PropertyName("recordType") var _recordType: String,
    @PropertyName("status") @get:Exclude @get:PropertyName("status") @set:PropertyName("status") var _status: String,
    @PropertyName("sourceURL") val sourceUrl: String?,
    @PropertyName("excludePages") val excludePages: ArrayList<Number>?,
    @PropertyName("lastReadCharIndex") @get:PropertyName("lastReadCharIndex") val charIndex: Int?,
    // Optional
    @PropertyName(FIELD_COVER_IMAGE_PATH)
    var coverImagePath: String? = null,
) : LibraryItem() {

    /**
     * FIELD_LAST_READ_CHAR and FIELD_COVER_IMAGE_PATH repeat the stored field names, so queries or
     * updates can name those fields without string literals.
     */
    companion object {

        const val FIELD_LAST_READ_CHAR = "lastReadCharIndex"
        const val FIELD_COVER_IMAGE_PATH = "coverImagePath"

        const val FOLDER_COVER_IMAGES = "coverImages"
    }

    /**
     * A record built from a type alone starts as SUCCESS, with no source URL, excluded pages, read
     * position or cover path.
     */
    constructor(type: Type) : this(
        type.name,
        Status.SUCCESS.value,
        null, null,
        null
    )

    /**
     * Firestore needs this no-argument constructor to deserialize documents; the record starts as
     * UNKNOWN until the stored fields are set.
     */
    constructor() : this(Type.UNKNOWN)

    /**
     * This getter has no Exclude, so Firestore writes a constant client field of ANDROID on every
     * save.
     */
    val client: String get() = "ANDROID"

    /**
     * Equality ignores coverImagePath, so two records that differ only in cover are equal;
     * hashCode below leaves it out too.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null || other !is Record) return false
        return id == other.id
                && type == other.type
                && status == other.status
                && title == other.title
                && description == other.description
                && other.charIndex == charIndex
                && other.sourceUrl == sourceUrl
                && other.excludePages == excludePages
    }

    /**
     * Maps the stored status string back to the enum by its value; for example "extracting" gives
     * EXTRACTING, while an empty or unknown string gives UNINITIALIZED.
     */
    @get:Exclude
    val status: Status
        get() {
            return when (_status) {
                Status.UNINITIALIZED.value -> Status.UNINITIALIZED
                Status.EXTRACTING.value -> Status.EXTRACTING
                Status.PROCESSING.value -> Status.PROCESSING
                Status.FAILED.value -> Status.FAILED
                Status.SUCCESS.value -> Status.SUCCESS
                else -> Status.UNINITIALIZED
            }
        }

    /**
     * Matching uses the exact enum name, so "PDF" gives PDF but "pdf" gives UNKNOWN.
     */
    @get:Exclude
    val recordType: Type
        get() = when (_recordType) {
            Type.SCAN.name -> Type.SCAN
            Type.TXT.name -> Type.TXT
            Type.FILE.name -> Type.FILE
            Type.PDF.name -> Type.PDF
            Type.WEB.name -> Type.WEB
            Type.UNKNOWN.name -> Type.UNKNOWN
            else -> Type.UNKNOWN
        }

    // coverImagePath is left out on purpose
    override fun hashCode(): Int {
        // Starts from the inherited hash and folds in the raw strings and nullable fields, with
        // each null field counting as 0.
        var result = super.hashCode()
        result = 31 * result + _recordType.hashCode()
        result = 31 * result + _status.hashCode()
        result = 31 * result + (sourceUrl?.hashCode() ?: 0)
        result = 31 * result + (charIndex?.hashCode() ?: 0)
        result = 31 * result + (excludePages?.hashCode() ?: 0)
        return result
    }

    /**
     * value holds the lowercase string stored in Firestore, which can differ from the enum name.
     */
    enum class Status(val value: String) {
        UNINITIALIZED("uninitialized"),
        EXTRACTING("extracting"),
        PROCESSING("processing"),
        FAILED("failed"),
        SUCCESS("success")
    }

    enum class Type {
        FILE, WEB, TXT, SCAN, UNKNOWN, PDF;

        /**
         * Types other than WEB and TXT are capitalised from their names, so PDF gives "Pdf" and
         * UNKNOWN gives "Unknown".
         */
        val displayName: String
            get() = when (this) {
                WEB -> "Web Import"
                TXT -> "Text Import"
                else -> name.lowercase(Locale.ROOT)
                    .replaceFirstChar { it.uppercase(Locale.ROOT) }
            }

    }

    /**
     * Suspends until the Glide request in g finishes. A successful load resumes with the loaded
     * image and isFromResource false. Clearing the load does nothing, so it does not resume the
     * coroutine.
     */
    suspend fun get(
        g: RequestBuilder<Drawable>,
        onFailed: (() -> Drawable?)? = null
    ): RecordCoverDrawable = suspendCoroutine { operation ->
        g.into(object : CustomTarget<Drawable>() {
            override fun onLoadCleared(placeholder: Drawable?) {}

            // A failure is marked isFromResource true and uses the onFailed drawable when that
            // callback is given, otherwise the error drawable from Glide, which may be null.
            override fun onLoadFailed(errorDrawable: Drawable?) {
                if (onFailed != null) {
                    operation.resume(RecordCoverDrawable(onFailed.invoke(), true))
                } else {
                    operation.resume(RecordCoverDrawable(errorDrawable, true))
                }
            }

            override fun onResourceReady(
                resource: Drawable,
                transition: Transition<in Drawable>?
            ) {
                operation.resume(RecordCoverDrawable(resource, false))
            }
        })
    }

    /**
     * A stored cover path takes priority. Without one, only WEB records load from the network, and
     * every other type returns a bundled icon at once.
     */
    suspend fun getDrawable(
        context: Context,
        size: Int? = null
    ): RecordCoverDrawable {
        if (coverImagePath != null) {
            var g = Glide.with(context)
                .asDrawable()
                .load(coverImagePath)

            // size makes the request square, so 96 gives a 96 by 96 load.
            if (size != null) {
                g = g.override(size, size)
            }

            return get(g) {
                // If the cover fails to load, the type chooses the icon: PDF and FILE get the
                // cloud icon, TXT the text icon, WEB the link icon, and SCAN or UNKNOWN the camera
                // icon.
                when (recordType) {
                    Type.PDF,
                    Type.FILE -> {
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.ic_baseline_cloud
                        )
                    }
                    Type.TXT -> {
                        ContextCompat.getDrawable(
                            context, R.drawable.ic_text
                        )
                    }
                    Type.WEB -> {
                        ContextCompat.getDrawable(
                            context, R.drawable.ic_baseline_link_24
                        )
                    }
                    else -> {
                        ContextCompat.getDrawable(
                            context, R.drawable.ic_outline_camera_alt_24
                        )
                    }
                }
            }

        } else when (recordType) {
            Type.WEB -> {

                // Asks a favicon service for a 64 pixel icon of the domain in sourceUrl, with no
                // fallback callback.
                var resource = get(
                    Glide.with(context)
                        .asDrawable()
                        .load("https://www.google.com/s2/favicons?sz=64&domain=" + sourceUrl)
                )

                // the favicon fetched for a web record might be very small,
                // show the link icon instead

                val d = resource.drawable

                // The comparison applies after the elvis operator, so a null drawable counts as
                // height 0. A 32 pixel favicon is replaced by the link icon, while a 64 pixel one
                // is kept.
                if (d?.intrinsicHeight ?: 0 <= 40) {
                    resource = RecordCoverDrawable(
                        ContextCompat.getDrawable(
                            context, R.drawable.ic_baseline_link_24
                        ),
                        isFromResource = true
                    )
                }

                return resource
            }
            // These branches match the failure fallbacks above, so a record shows the same icon
            // whether it has no cover or its cover fails to load.
            Type.FILE,
            Type.PDF -> {
                return RecordCoverDrawable(
                    ContextCompat.getDrawable(
                        context, R.drawable.ic_baseline_cloud
                    ),
                    isFromResource = true
                )
            }
            Type.TXT -> {
                return RecordCoverDrawable(
                    ContextCompat.getDrawable(
                        context, R.drawable.ic_text
                    ),
                    isFromResource = true
                )
            }
            else -> {

                return RecordCoverDrawable(
                    ContextCompat.getDrawable(
                        context, R.drawable.ic_outline_camera_alt_24
                    ),
                    isFromResource = true
                )
            }
        }
    }

    /**
     * isFromResource is true whenever the image is a bundled or fallback icon rather than the
     * loaded cover or favicon.
     */
    class RecordCoverDrawable(
        val drawable: Drawable?,
        val isFromResource: Boolean = false
    )
}
