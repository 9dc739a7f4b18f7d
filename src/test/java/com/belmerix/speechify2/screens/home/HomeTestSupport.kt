package com.belmerix.speechify2.screens.home

import android.content.Intent
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import java.util.UUID

/** Shared steps of the Home tests: users, records in the Firestore stand-in, waiting. */
object HomeTestSupport {

    /** The library appends the demo articles (the seed records) to a page shorter than asked for. */
    val SEED_ROWS = app.storage.SeedRecords.records.size

    /** Signs in a new email user and returns its uid. */
    fun signInEmailUser(): String {
        val email = "home-" + UUID.randomUUID().toString().take(8) + "@example.com"
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret123")
        return FirebaseAuth.getInstance().currentUser!!.uid
    }

    fun signInAnonymousUser(): String {
        FirebaseAuth.getInstance().signInAnonymously()
        return FirebaseAuth.getInstance().currentUser!!.uid
    }

    /** Stores a PDF record owned by [owner]; newer [order] values list first. */
    fun addRecord(owner: String, title: String, order: Long, sourceUrl: String? = null): String {
        val id = "rec-" + UUID.randomUUID().toString().take(12)
        FirebaseFirestore.getInstance().collection("items").document(id).set(
            mapOf(
                "recordType" to "PDF",
                "status" to "success",
                "title" to title,
                "description" to "About $title",
                "owner" to owner,
                "createdAt" to Timestamp(1_700_000_000L + order, 0),
                "sourceURL" to sourceUrl,
                "id" to id,
                "type" to "record",
                "isArchived" to false,
                "isRemoved" to false,
            )
        )
        return id
    }

    /** The stored record as the library maps it. */
    fun toRecord(id: String): com.belmerix.speechify2.models.Record =
        FirebaseFirestore.getInstance().collection("items").document(id).get().result
            .toObject(com.belmerix.speechify2.models.Record::class.java)!!

    fun record(id: String): Map<String, Any?>? =
        FirebaseFirestore.getInstance().collection("items").document(id).get().result.getData()

    /** Runs the main looper until [condition] holds (background work runs meanwhile). */
    fun waitUntil(message: String, timeoutMs: Long = 8000, condition: () -> Boolean) =
        testsupport.waitUntil(message, timeoutMs, condition)

    fun homeIntent(): Intent {
        noPlayerService()
        return playerHomeIntent()
    }

    /** Home's intent for a test that runs the player service (see bindPlayerService). */
    fun playerHomeIntent(): Intent =
        Intent(org.robolectric.RuntimeEnvironment.getApplication(), HomeActivity::class.java)

    /**
     * No player service runs in these tests: Home's player connection then fails as on a device
     * without it (Robolectric would otherwise hand the media browser a null binder, which crashes).
     * A test that plays binds the service (bindPlayerService) and starts Home with playerHomeIntent().
     */
    fun noPlayerService() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        org.robolectric.Shadows.shadowOf(app).declareComponentUnbindable(
            android.content.ComponentName(app, com.belmerix.speechify2.notifications.PlayerService::class.java)
        )
    }

    @Suppress("unused")
    private val merge = SetOptions.merge()
}
