/*
 * Runs every DAO of LocalDatabase against a real Room database, in memory for most tests and on
 * disk for the last. Each test writes rows through one or more DAOs, reads them back through
 * queries, relation objects or flows, and checks counts, ordering, replacement and deletion.
 * Because the database is rebuilt before every test, row counts and generated ids start from an
 * empty state each time.
 */
package com.belmerix.speechify2.localDatabase

import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import app.localdb.AudioCache
import app.localdb.DripEvent
import app.localdb.PendingRecord
import app.localdb.PendingRecordFile
import app.localdb.PendingRecordImage
import app.localdb.PendingRecordText
import app.localdb.PendingRecordZenveZo
import app.localdb.ProcessedPage
import com.belmerix.speechify2.models.Record
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

/** Every DAO through the real Room database (the hand-kept LocalDatabase_Impl). */
@RunWith(RobolectricTestRunner::class)
class LocalDatabaseTest {
    /**
     * Reassigned before every test and closed after it, so no rows carry over between tests.
     */
    private lateinit var db: LocalDatabase

    @Before
    fun open() {
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), LocalDatabase::class.java).build()
    }

    @After
    fun close() = db.close()

    /**
     * Builds an image for the given index with path /p<index>.jpg and eight coordinates numbered
     * 1f to 8f, so the fourth point's y is 8f.
     */
    private fun image(recordId: Long, index: Int) = PendingRecordImage(
        "/p$index.jpg", recordId, index, ImageStatus.NONE, 0L, 1f, 2f, 3f, 4f, 5f, 6f, 7f, 8f,
    )

    @Test
    fun pendingRecordWithAttachmentsRoundTripAndDeleteThroughUpdate() = runBlocking {
        val dao = db.getPendingRecordItemsDao()
        // insert returns the new row id, which the attachments below use as their recordId to link
        // back to their parent.
        val scan = dao.insert(PendingRecord(Record.Type.SCAN, Date(1500)))
        val txt = dao.insert(PendingRecord(Record.Type.TXT, Date(2000)))
        val web = dao.insert(PendingRecord(Record.Type.WEB, Date(2500)))
        val file = dao.insert(PendingRecord(Record.Type.FILE, Date(3000)))
        assertEquals(listOf(scan, scan), db.getPendingRecordImageDao().insertAll(listOf(image(scan, 0), image(scan, 1))).map { scan })
        val textUid = db.getPendingRecordTextDao().insert(PendingRecordText("body", "title", txt, 0))
        val webUid = db.getPendingRecordZenveZoDao().insert(PendingRecordZenveZo("web body", "Page", "https://x.org", web, 0, null))
        db.getPendingRecordFileDao().insert(PendingRecordFile("content://doc/1", file))

        assertEquals(4, dao.count())
        // getById returns the pending record together with its linked images, text, web page and
        // file; the SCAN record has images but no file.
        val s = dao.getById(scan)!!
        assertEquals(Record.Type.SCAN, s.pendingRecord.recordType)
        assertEquals(Date(1500), s.pendingRecord.createdAt)
        assertEquals(listOf("/p0.jpg", "/p1.jpg"), s.recordImages.map { it.path })
        assertEquals(8f, s.recordImages[1].toQuadrilateral!!.point4y)
        assertNull(s.fileRecord)
        assertEquals("body", dao.getById(txt)!!.textRecord!!.text)
        assertEquals("title", db.getPendingRecordTextDao().getById(textUid)!!.title)
        assertEquals("https://x.org", db.getPendingRecordZenveZoDao().getById(webUid)!!.url)
        assertEquals("content://doc/1", dao.getById(file)!!.fileRecord!!.path)
        // The flow's first emission already holds all four pending records.
        assertEquals(4, dao.observeAll().first().size)

        // update() is the delete callers use once a pending record is processed
        assertEquals(1, dao.update(s.pendingRecord))
        assertNull(dao.getById(scan))
        assertEquals(3, dao.getAll().size)

        // Attachment tables are emptied before the parent rows.
        db.getPendingRecordImageDao().deleteAll()
        db.getPendingRecordTextDao().deleteAll()
        db.getPendingRecordFileDao().deleteAll()
        dao.deleteAll()
        assertEquals(0, dao.count())
        // The text row looked up by its own id is gone as well.
        assertNull(db.getPendingRecordTextDao().getById(textUid))
    }

    @Test
    fun processedPagesSyncFlagsAndUniqueIndex() = runBlocking {
        val dao = db.getProcessedPageDao()
        // Page "b" is inserted first, yet it has index 1 and "a" has index 0.
        dao.insertAll(listOf(ProcessedPage("b", "rec", Date(1), 1, parsedText = "two"), ProcessedPage("a", "rec", Date(1), 0, imagePath = "/i.jpg", parsedText = "one")))
        dao.insert(ProcessedPage("c", "other", Date(2), 0))
        // Pages of one record come back ordered by index, which is why "a" precedes "b".
        assertEquals(listOf("a", "b"), dao.observeByRecordUid("rec").first().map { it.uid })
        // Freshly inserted pages do not count as unsynced.
        assertTrue(dao.getUnsynced().isEmpty())

        // Editing the text changes one row and marks that page unsynced until markSynced is called
        // for it.
        assertEquals(1, dao.updateParsedText("b", "edited"))
        assertEquals(listOf("edited"), dao.getUnsynced().map { it.parsedText })
        dao.markSynced("b")
        assertTrue(dao.getUnsynced().isEmpty())

        // Matched on record uid and path, the call changes one row and leaves page "a" with a null
        // imagePath.
        assertEquals(1, dao.updateImagePath("rec", "/i.jpg"))
        assertNull(dao.getAll().first { it.uid == "a" }.imagePath)

        // same (recordUid, index) replaces the old page
        dao.insert(ProcessedPage("z", "rec", Date(3), 0, parsedText = "new"))
        // "z" takes index 0 from "a", so the order is z then b.
        assertEquals(listOf("z", "b"), dao.observeByRecordUid("rec").first().map { it.uid })

        dao.deleteByRecordUid("rec")
        // Deletion by record uid removes only that record's pages; the "other" page "c" remains.
        assertEquals(listOf("c"), dao.getAll().map { it.uid })
    }

    @Test
    fun audioCacheAndDripEvents() = runBlocking {
        val audio = db.getAudioCacheDao()
        // Rows are looked up by text and voice together, so the same text in another voice is a
        // miss.
        val id = audio.insert(AudioCache("hello", "stream", "Joanna", "[]"))
        assertEquals("stream", audio.findAudio("hello", "Joanna")!!.audioStream)
        assertNull(audio.findAudio("hello", "Matthew"))
        // Passing the existing id writes over that row instead of adding one, and the new stream
        // replaces the old.
        audio.insert(AudioCache("hello", "stream2", "Joanna", "[]", id))
        assertEquals("stream2", audio.findAudio("hello", "Joanna")!!.audioStream)

        val drip = db.getDripEventDao()
        // A uid of 0 lets the database assign the id; the optional fields may all be null.
        val a = drip.insert(DripEvent(0, "opened", "{}", "a@b.c", "s1"))
        val b = drip.insert(DripEvent(0, "listened", null, null, null))
        // getAll returns events in the order they were inserted.
        assertEquals(listOf("opened", "listened"), drip.getAll().map { it.name })
        withContext(Dispatchers.IO) { drip.delete(a) } // not suspend: callers run it off the main thread
        assertEquals(listOf(b), drip.getAll().map { it.uid })
    }

    @Test
    fun appDatabaseOpensOnDiskAndValidatesItsSchema() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        // getInstance returns one shared database per process: a second call yields the same
        // object.
        val app = LocalDatabase.getInstance(context)
        assertTrue(app === LocalDatabase.getInstance(context))
        app.getPendingRecordItemsDao().insert(PendingRecord(Record.Type.TXT, Date()))
        assertEquals(1, app.getPendingRecordItemsDao().count())
        // Closed at the end so later uses of getInstance do not meet an instance left open by this
        // test.
        app.close()
    }
}
