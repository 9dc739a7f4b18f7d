/*
 * Tests Home's side of editing. The listen sheet's edit button starts EditTextActivity for its
 * record, and when the editor returns RESULT_OK, Home shows a snackbar, renames the open record in
 * the mini-player and reloads its pages from Room. The editor itself is never run: the test writes
 * the new page text into Room and hands Home the result with Robolectric's receiveResult.
 */
package com.belmerix.speechify2.screens.home

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import app.localdb.ProcessedPage
import com.belmerix.speechify2.R
import com.belmerix.speechify2.screens.home.HomeTestSupport.addRecord
import com.belmerix.speechify2.screens.home.HomeTestSupport.homeIntent
import com.belmerix.speechify2.screens.home.HomeTestSupport.signInEmailUser
import com.belmerix.speechify2.screens.home.HomeTestSupport.waitUntil
import com.google.firebase.auth.FirebaseAuth
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Home's part of editing: back from the editor, Home says so and the open record shows the edit. */
@RunWith(RobolectricTestRunner::class)
class HomeEditResultTest {

    @After
    fun signOut() {
        FirebaseAuth.getInstance().signOut()
    }

    @Test
    fun editOnTheListenSheetOpensTheEditorForItsRecord() {
        val id = addRecord(signInEmailUser(), "Edit me", 1)
        Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().use { controller ->
            val activity = controller.get()
            // Waiting until recordIdFlow holds this id ensures the sheet opens on this record.
            waitUntil("record open") { activity.listenViewModel.recordIdFlow.value == id }
            activity.showListenBottomSheet()
            var sheet: ListenBottomSheet? = null
            // The sheet can appear, and bind its record, after showListenBottomSheet returns, so
            // the lookup by LISTEN_TAG is repeated until its currentItem is this record.
            waitUntil("the sheet on the record") {
                sheet = activity.supportFragmentManager.findFragmentByTag(HomeActivity.LISTEN_TAG) as ListenBottomSheet?
                sheet?.currentItem?.id == id
            }
            sheet!!.binding!!.txtEdit.performClick()
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals("com.belmerix.speechify2.screens.edit.EditTextActivity", request.intent.component!!.className)
            // The request to the editor carries the record under the extra key "recordId".
            assertEquals(id, request.intent.getStringExtra("recordId"))
        }
    }

    @Test
    fun savedEditRenamesTheOpenRecordAndReloadsItsPages() {
        val uid = signInEmailUser()
        val id = addRecord(uid, "Before the edit", 1)
        // The app's Hilt component gives access to the Room database before any activity exists,
        // so this page is present when Home first loads.
        val component = (org.robolectric.RuntimeEnvironment.getApplication() as app.di2.HiltApplicationBase)
            .generatedComponent() as app.di2.AppComponent
        val pages = component.localDatabase.get().getProcessedPageDao()
        // A single processed page whose id is "page-" plus the record id, holding "Old words.".
        runBlocking { pages.insert(ProcessedPage("page-$id", id, Date(), 0, parsedText = "Old words.")) }
        Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().use { controller ->
            val activity = controller.get()
            // Home opens the user's first record in the listen model; the mini-player shows its title
            val listen = activity.listenViewModel
            waitUntil("record open") { listen.recordIdFlow.value == id }
            waitUntil("title shown") { activity.binding.titleView.text.toString() == "Before the edit" }
            waitUntil("pages loaded") { listen.items?.firstOrNull()?.parsedText == "Old words." }

            activity.openEditText(id, 0)
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals("com.belmerix.speechify2.screens.edit.EditTextActivity", request.intent.component!!.className)
            // the editor saved new text and title
            runBlocking { pages.updateParsedText("page-$id", "New words.") }
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                Intent().putExtra("record_id", id).putExtra("record_title", "After the edit"))

            // Looks up the snackbar's text view by the Material library id under the activity
            // root; it stays null until a snackbar is shown.
            val snackbar = { activity.binding.root.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() }
            waitUntil("snackbar") { snackbar() != null }
            assertEquals(activity.getString(R.string.document_updated), snackbar())
            waitUntil("new title") { activity.binding.titleView.text.toString() == "After the edit" }
            waitUntil("pages reloaded") { listen.items?.firstOrNull()?.parsedText == "New words." }
        }
    }
}
