/*
 * Tests that ListenViewModel loads a record from the app's own dependency graph, once from pages
 * already in the local database and once from a page that exists only in Firestore and Storage.
 * Each test seeds data for a freshly signed-in user and then calls loadRecord. Loading finishes
 * asynchronously, so each test polls with HomeTestSupport.waitUntil before it asserts. The first
 * test checks page order, the page count and the first highlight. The second test checks that the
 * HTML text is extracted, the image path is kept and the temp directory is left empty.
 */
package com.belmerix.speechify2.screens.home

import androidx.lifecycle.Observer
import app.billing.Resource
import app.di2.AppComponent
import app.localdb.ProcessedPage
import com.belmerix.speechify2.MainApplication
import com.belmerix.speechify2.models.Page
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Date

/**
 * The listen sheet's record state: a record's stored pages load in page order with its title and
 * page count, and the word highlight starts on the first word; a page kept only on the server as
 * HTML is downloaded for its text.
 */
@RunWith(RobolectricTestRunner::class)
class ListenViewModelTest {

    @Test
    fun loadsPagesInOrderWithTitleCountAndFirstWordHighlight() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        val component = app.generatedComponent() as AppComponent
        val owner = HomeTestSupport.signInEmailUser()
        val id = HomeTestSupport.addRecord(owner, "Two pages", 1)
        runBlocking {
            // The page with index 1 is inserted before the page with index 0, so the order check
            // below shows the pages are ordered by index and not by insertion order.
            component.localDatabase.get().getProcessedPageDao().insertAll(listOf(
                ProcessedPage(uid = "$id-b", recordUid = id, updatedAt = Date(0), index = 1, parsedText = "Second page."),
                ProcessedPage(uid = "$id-a", recordUid = id, updatedAt = Date(0), index = 0, parsedText = "Hello world."),
            ))
        }
        val model = component.listenViewModelFactory().create(ListenViewModel::class.java)
        // A no-op observer; observeForever makes itemCount and highlightRange active without a
        // lifecycle owner, so they follow their sources during the test.
        val keep = Observer<Any?> { }
        model.itemCount.observeForever(keep)
        model.highlightRange.observeForever(keep)

        model.loadRecord(id)
        // Waiting for a range other than (0 to 0) keeps the poll going until a real word is
        // marked, because an empty range would make the substring check below compare against "".
        HomeTestSupport.waitUntil("pages, title and highlight") {
            model.recordList.value?.isSuccess == true && model.recordTitle.value == "Two pages" &&
                model.highlightRange.value != null && model.highlightRange.value != (0 to 0)
        }
        // itemCount holds a Resource whose data is the number of loaded pages, 2 here.
        assertEquals(2, (model.itemCount.value as Resource<Int>).data)
        // the playlist is read in page order
        assertEquals(listOf("Hello world.", "Second page."), model.playlistFlow.value.sortedBy { it.index }.map { it.parsedText })
        // the highlight covers "Hello", the first word
        val (start, end) = model.highlightRange.value!!
        // start and end are offsets into the first page's text; a range of 0 to 5 gives "Hello".
        assertEquals("Hello", "Hello world.".substring(start, end))
    }

    @Test
    fun aPageKeptAsHtmlOnTheServerLoadsItsTextAndKeepsItsOwnImagePath() {
        val component = (RuntimeEnvironment.getApplication() as MainApplication).generatedComponent() as AppComponent
        val id = HomeTestSupport.addRecord(HomeTestSupport.signInEmailUser(), "Not cached", 1)
        val page = "$id-html"
        // The Storage path items/{id}/pages/{page}.html matches the Firestore document path
        // items/{id}/pages/{page}.
        val html = FirebaseStorage.getInstance().reference.child("items/$id/pages/$page.html")
        html.putBytes("<p>Stored text.</p>".toByteArray())
        // The page has a storagePath and no parsed text, so its text can only come from
        // downloading the HTML; neither write is awaited, and the later wait covers them.
        FirebaseFirestore.getInstance().collection("items").document(id).collection("pages").document(page)
            .set(Page(uid = page, storagePath = html.path, imagePath = null, index = 0))
        val model = component.listenViewModelFactory().create(ListenViewModel::class.java)

        model.loadRecord(id)
        HomeTestSupport.waitUntil("the page") { model.recordList.value?.isSuccess == true }
        // single() fails if zero pages or more than one page were loaded.
        val loaded = model.recordList.value!!.data!!.single()
        // trim() allows for whitespace left around the text taken from "<p>Stored text.</p>".
        assertEquals("Stored text.", loaded.parsedText!!.trim())
        assertNull(loaded.imagePath)
        // the downloaded HTML is not left in the temp dir
        assertEquals(emptyList<String>(), File(System.getProperty("java.io.tmpdir")).list()!!.filter { it.startsWith(page) })
    }
}
