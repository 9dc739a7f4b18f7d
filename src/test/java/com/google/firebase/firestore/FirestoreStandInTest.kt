package com.google.firebase.firestore

import com.belmerix.speechify2.models.Record
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Firestore stand-in the library rests on: queries, merge/update/delete, listeners, object mapping. */
@RunWith(RobolectricTestRunner::class)
class FirestoreStandInTest {
    private val db = FirebaseFirestore()
    private fun <T> done(task: com.google.android.gms.tasks.Task<T>): T = task.result

    @Test
    fun queriesWritesListenersAndMapping() {
        val items = db.collection("items")
        listOf(3L to "c", 1L to "a", 2L to "b").forEach { (n, id) -> items.document(id).set(mapOf("n" to n, "owner" to "u1")) }
        items.document("x").set(mapOf("n" to 9L, "owner" to "u2"))
        items.document("a").collection("pages").document("p").set(mapOf("n" to 0L))

        val seen = mutableListOf<List<String>>()
        val registration = items.whereEqualTo("owner", "u1").orderBy("n", Query.Direction.DESCENDING).limit(2)
            .addSnapshotListener { value, _ -> seen += value!!.map { it.id } }
        assertEquals(listOf("c", "b"), seen.last())

        items.document("b").set(mapOf("n" to 7L), SetOptions.merge())
        assertEquals("u1", done(items.document("b").get()).getString("owner"))
        items.document("c").update(mapOf("owner" to "u2"))
        assertEquals(listOf("b", "a"), seen.last())
        registration.remove()
        items.document("a").delete()
        assertFalse(done(items.document("a").get()).exists())
        assertEquals(listOf("b", "a"), seen.last())

        val record = Record(Record.Type.PDF).apply { id = "r"; title = "T"; coverImagePath = "cover" }
        items.document("r").set(record)
        val data = done(items.document("r").get()).getData()!!
        assertEquals("PDF", data["recordType"])
        assertEquals("record", data["type"])
        val back = done(items.document("r").get()).toObject(Record::class.java)!!
        assertEquals(Record.Type.PDF, back.recordType)
        assertEquals("cover", back.coverImagePath)
        assertEquals(record, back)
    }
}
