/*
 * Runs the record editor under Robolectric against a record whose two pages are stored in the
 * local database. Each test signs in a user, adds the record and its pages, and opens
 * EditTextActivity with the record id. It then finds the single EditTextFragment and reads its
 * page rows from the RecyclerView. The tests check what save, cancel and an all-blank save leave
 * behind: the page table, the record's title, the activity result and the unique updatePage work.
 */
package com.belmerix.speechify2.screens.edit

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import app.di2.AppComponent
import app.localdb.ProcessedPage
import com.belmerix.speechify2.MainApplication
import com.belmerix.speechify2.screens.home.HomeTestSupport
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date

/**
 * The editor shows a record's title and pages; saving an edited page updates it locally (and
 * the title in Firestore) and schedules UpdatePageWorker; Cancel returns without change.
 */
@RunWith(RobolectricTestRunner::class)
class EditTextTest {

    /**
     * Getters, so each read goes through the current test's application and component.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication
    private val component get() = app.generatedComponent() as AppComponent
    private val pages get() = component.localDatabase.get().getProcessedPageDao()

    /** A record of two stored pages, owned by a signed-in user. */
    private fun storedRecord(): String {
        val owner = HomeTestSupport.signInEmailUser()
        val id = HomeTestSupport.addRecord(owner, "Old title", 1)
        runBlocking {
            pages.insertAll(listOf(
                ProcessedPage(uid = "$id-p0", recordUid = id, updatedAt = Date(0), index = 0, parsedText = "First page text."),
                ProcessedPage(uid = "$id-p1", recordUid = id, updatedAt = Date(0), index = 1, parsedText = "Second page text."),
            ))
        }
        return id
    }

    private fun open(id: String) = Robolectric.buildActivity(
        EditTextActivity::class.java,
        Intent(app, EditTextActivity::class.java).putExtra("recordId", id).putExtra("position", 20),
    ).setup()

    private fun fragment(activity: EditTextActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<EditTextFragment>().single()

    /**
     * Measures and lays the list out at 800 by 2000 so it binds its rows; nothing draws under
     * Robolectric, so without this childCount stays 0. Each row is cast to EditText, so any other
     * row type throws.
     */
    private fun pageRows(fragment: EditTextFragment): List<EditText> {
        val list = fragment.binding.recyclerView
        list.measure(0, 0); list.layout(0, 0, 800, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) as EditText }
    }

    @Test
    fun savingAnEditedPageUpdatesItAndSchedulesTheUpload() {
        val id = storedRecord()
        val activity = open(id).get()
        val fragment = fragment(activity)
        // The title and pages load asynchronously, so the test waits for both before reading the
        // rows.
        HomeTestSupport.waitUntil("title and pages shown") {
            fragment.binding.editText.text.toString() == "Old title" && pageRows(fragment).size == 2
        }
        assertEquals("First page text.", pageRows(fragment)[0].text.toString())
        assertEquals("Second page text.", pageRows(fragment)[1].text.toString())

        // The second page and the title are changed; the first page is left as stored, to show
        // that only edited text changes.
        pageRows(fragment)[1].setText("Second page, edited.")
        fragment.binding.editText.setText("New title")
        fragment.binding.saveButton.performClick()

        HomeTestSupport.waitUntil("the editor closes") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(id, shadowOf(activity).resultIntent.getStringExtra("record_id"))
        assertEquals("New title", shadowOf(activity).resultIntent.getStringExtra("record_title"))
        // Reads every stored page, keeps this record's and orders them by index for the
        // comparison.
        val stored = runBlocking { pages.getAll() }.filter { it.recordUid == id }.sortedBy { it.index }
        assertEquals(listOf("First page text.", "Second page, edited."), stored.map { it.parsedText })
        // The new title also reached the record in Firestore.
        assertEquals("New title", HomeTestSupport.record(id)!!["title"])
        // Exactly one updatePage work was queued, in any state but cancelled.
        val work = component.workManager.get().getWorkInfosForUniqueWork("updatePage").get()
        assertEquals(1, work.size)
        assertTrue(work[0].state != WorkInfo.State.CANCELLED)
    }

    @Test
    fun cancelReturnsWithoutChange() {
        val id = storedRecord()
        val activity = open(id).get()
        val fragment = fragment(activity)
        HomeTestSupport.waitUntil("pages shown") { pageRows(fragment).size == 2 }
        pageRows(fragment)[0].setText("Thrown away")
        fragment.binding.cancelButton.performClick()

        // Cancel finishes at once, so no wait is needed.
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        val stored = runBlocking { pages.getAll() }.filter { it.recordUid == id }.sortedBy { it.index }
        assertEquals(listOf("First page text.", "Second page text."), stored.map { it.parsedText })
        assertEquals("Old title", HomeTestSupport.record(id)!!["title"])
        // No updatePage work was queued.
        assertTrue(component.workManager.get().getWorkInfosForUniqueWork("updatePage").get().isEmpty())
    }

    @Test
    fun blankTextIsRefused() {
        val id = storedRecord()
        val activity = open(id).get()
        val fragment = fragment(activity)
        HomeTestSupport.waitUntil("pages shown") { pageRows(fragment).size == 2 }
        // Whitespace only, on every page.
        pageRows(fragment).forEach { it.setText("  ") }
        fragment.binding.saveButton.performClick()

        // The failure arrives through titleResult, so the test waits on it.
        HomeTestSupport.waitUntil("the save fails") { fragment.listenViewModel.titleResult.value?.isFailure == true }
        assertEquals("Cannot update the article with empty text.", fragment.listenViewModel.titleResult.value!!.error)
        assertTrue(!activity.isFinishing)
        // After the failure the progress bar is hidden, the editor stays open and the stored pages
        // are unchanged.
        assertEquals(android.view.View.GONE, fragment.binding.progressBar.visibility)
        val stored = runBlocking { pages.getAll() }.filter { it.recordUid == id }.sortedBy { it.index }
        assertEquals(listOf("First page text.", "Second page text."), stored.map { it.parsedText })
    }
}
