package com.belmerix.speechify2.models

import com.google.firebase.Timestamp
import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.PropertyName
import com.google.firebase.firestore.ServerTimestamp

/** A document of the Firestore "items" collection; Record is the one kind the app stores. */
open class LibraryItem {
    var id: String = ""
    var title: String? = null
    var description: String? = null
    var owner: String? = null
    @ServerTimestamp
    var createdAt: Timestamp? = null
    var parentFolderId: String? = null

    /** The library list shows items not archived or removed (home's swipe actions set these). */
    var isArchived: Boolean = false
    var isRemoved: Boolean = false

    @get:PropertyName("type") @set:PropertyName("type")
    var _type: String = Type.RECORD.value

    @get:Exclude
    val type: Type
        get() = Type.entries.firstOrNull { it.value == _type } ?: Type.RECORD

    override fun hashCode(): Int = listOf(id, _type).hashCode()

    override fun equals(other: Any?): Boolean =
        other is LibraryItem && other.id == id && other._type == _type

    enum class Type(val value: String) { RECORD("record"), FOLDER("folder") }
}
