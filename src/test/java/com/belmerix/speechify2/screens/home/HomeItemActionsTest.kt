/*
 * The tests cover Home's actions on single records: share, archive and delete from a row's
 * buttons, and share and rename from the options menu. openHome signs in, writes one record per
 * given title, opens Home and waits until the adapter holds those rows plus SEED_ROWS; it then
 * lays the list out so row views exist to click. Effects are checked on the stored record read
 * through HomeTestSupport.record, on the adapter, and on snackbars, dialogs and toasts. Storage
 * and list updates happen asynchronously, so those checks poll with waitUntil.
 */
package com.belmerix.speechify2.screens.home

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.home.OptionMenuFragment
import app.home.RenameDialogFragment
import app.longtext.ListRow
import com.belmerix.speechify2.R
import com.belmerix.speechify2.models.Record
import com.belmerix.speechify2.screens.home.HomeTestSupport.addRecord
import com.belmerix.speechify2.screens.home.HomeTestSupport.homeIntent
import com.belmerix.speechify2.screens.home.HomeTestSupport.record
import com.belmerix.speechify2.screens.home.HomeTestSupport.signInEmailUser
import com.belmerix.speechify2.screens.home.HomeTestSupport.waitUntil
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Share, archive, delete (confirmed), the options menu and rename on the stand-in's record. */
@RunWith(RobolectricTestRunner::class)
class HomeItemActionsTest {

    /**
     * Signs out so each test starts with a fresh user from signInEmailUser.
     */
    @After
    fun signOut() {
        FirebaseAuth.getInstance().signOut()
    }

    /**
     * Hands the block the record ids in the same order as the titles, so ids[i] belongs to
     * titles[i].
     */
    private fun openHome(vararg titles: String, block: (HomeActivity, List<String>) -> Unit) {
        val uid = signInEmailUser()
        // Record i gets i as its numeric argument and a source URL ending in i; the share test
        // reads the URL of record 0 back from the sent intent.
        val ids = titles.mapIndexed { i, t -> addRecord(uid, t, i.toLong(), sourceUrl = "https://example.com/$i") }
        Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().use { controller: ActivityController<HomeActivity> ->
            val activity = controller.get()
            waitUntil("rows") { activity.libraryAdapter.itemCount == titles.size + HomeTestSupport.SEED_ROWS }
            // Without a measure and layout pass the RecyclerView creates no child views, and row()
            // would find nothing to click.
            layout(activity.binding.recyclerView)
            block(activity, ids)
        }
    }

    private fun layout(list: RecyclerView) {
        // Exact sizes make the list lay out at a fixed size whatever the test's default display
        // is.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
    }

    /** The row of the record with this title. */
    private fun row(activity: HomeActivity, title: String): View {
        val list = activity.binding.recyclerView
        // Laid out again so rows added or changed since openHome have views.
        layout(list)
        // first() throws if no row view shows the title, for instance when the row lies outside
        // the laid-out area.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.titleTextView).text == title }
    }

    private fun snackbarText(activity: HomeActivity): String? =
        activity.binding.root.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    /**
     * Reads the adapter's items instead of views; the cast fails if the matching item is not a
     * Record.
     */
    private fun recordRow(activity: HomeActivity, title: String): Record =
        activity.libraryAdapter.items.filterIsInstance<ListRow.LibraryItemRow>()
            .first { it.libraryItem.title == title }.libraryItem as Record

    @Test
    fun swipeShareSendsTheLinkAndKeepsTheRecord() {
        openHome("Shared doc") { activity, ids ->
            row(activity, "Shared doc").findViewById<View>(R.id.shareButton).performClick()
            val chooser = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            // The typed overload of getParcelableExtra is deprecated on newer API levels, hence
            // the suppression.
            @Suppress("DEPRECATION")
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            // The shared text is the record's source URL, and the record itself is not marked
            // removed.
            assertEquals("https://example.com/0", send.getStringExtra(Intent.EXTRA_TEXT))
            assertEquals(false, record(ids[0])!!["isRemoved"])
        }
    }

    @Test
    fun archiveMarksTheRecordArchivedAndSaysSo() {
        openHome("Keep", "Old news") { activity, ids ->
            row(activity, "Old news").findViewById<View>(R.id.archiveButton).performClick()
            // "Old news" is the second title, so its id is ids[1].
            waitUntil("archived") { record(ids[1])!!["isArchived"] == true }
            // Only "Keep" remains, so the list holds one row plus the seed rows.
            waitUntil("row gone") { activity.libraryAdapter.itemCount == 1 + HomeTestSupport.SEED_ROWS }
            waitUntil("snackbar") { snackbarText(activity) != null }
            assertEquals(activity.getString(R.string.activity_home_msg_item_has_been_archived), snackbarText(activity))
        }
    }

    @Test
    fun deleteAsksFirstThenRemovesTheRecord() {
        openHome("Doomed") { activity, ids ->
            row(activity, "Doomed").findViewById<View>(R.id.deleteButton).performClick()
            // The delete button only opens a confirmation; the record stays unremoved until the
            // positive button is clicked.
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(dialog.isShowing)
            assertEquals(false, record(ids[0])!!["isRemoved"])
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitUntil("removed") { record(ids[0])!!["isRemoved"] == true }
            waitUntil("row gone") { activity.libraryAdapter.itemCount == HomeTestSupport.SEED_ROWS }
            waitUntil("snackbar") { snackbarText(activity) != null }
            assertEquals(activity.getString(R.string.activity_home_msg_item_has_been_deleted), snackbarText(activity))
        }
    }

    @Test
    fun optionsMenuShareSharesInsteadOfDeleting() {
        openHome("Menu doc") { activity, ids ->
            activity.showOptionMenu(recordRow(activity, "Menu doc"), 0)
            // Idling lets the fragment transaction commit, so findFragmentByTag can return the
            // menu.
            ShadowLooper.idleMainLooper()
            val menu = activity.supportFragmentManager.findFragmentByTag(HomeActivity.DIALOG_TAG) as OptionMenuFragment
            menu.binding!!.shareButton.performClick()
            ShadowLooper.idleMainLooper()
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)
            // No dialog is showing afterwards, so the menu's share did not open the delete
            // confirmation.
            assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing)
            assertEquals(false, record(ids[0])!!["isRemoved"])
        }
    }

    @Test
    fun renameFromTheMenuStoresTheNewTitleAndRefusesAShortOne() {
        openHome("Draft title") { activity, ids ->
            activity.showOptionMenu(recordRow(activity, "Draft title"), 0)
            ShadowLooper.idleMainLooper()
            val menu = activity.supportFragmentManager.findFragmentByTag(HomeActivity.DIALOG_TAG) as OptionMenuFragment
            menu.binding!!.renameButton.performClick()
            ShadowLooper.idleMainLooper()
            val rename = activity.supportFragmentManager.findFragmentByTag(HomeActivity.RENAME_DIALOG_TAG) as RenameDialogFragment
            val dialog = rename.dialog as AlertDialog
            val field = dialog.findViewById<EditText>(R.id.renameEditText)!!
            assertEquals("Draft title", field.text.toString())

            // too short: refused with a message, nothing stored
            field.setText("abcd")
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            ShadowLooper.idleMainLooper()
            // The refusal shows a toast and leaves the stored title unchanged.
            assertEquals(activity.getString(R.string.dialog_rename_library_msg_name_is_too_short), ShadowToast.getTextOfLatestToast())
            assertEquals("Draft title", record(ids[0])!!["title"])

            // The rename is started over from the menu, and its dialog is looked up again by tag.
            activity.showOptionMenu(recordRow(activity, "Draft title"), 0)
            ShadowLooper.idleMainLooper()
            (activity.supportFragmentManager.findFragmentByTag(HomeActivity.DIALOG_TAG) as OptionMenuFragment)
                .binding!!.renameButton.performClick()
            ShadowLooper.idleMainLooper()
            val again = (activity.supportFragmentManager.findFragmentByTag(HomeActivity.RENAME_DIALOG_TAG) as RenameDialogFragment).dialog as AlertDialog
            again.findViewById<EditText>(R.id.renameEditText)!!.setText("Final title")
            again.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // The stored title and the adapter row change asynchronously and are polled one after
            // the other.
            waitUntil("renamed") { record(ids[0])!!["title"] == "Final title" }
            waitUntil("row renamed") { activity.libraryAdapter.items.any { (it as? ListRow.LibraryItemRow)?.libraryItem?.title == "Final title" } }
            // After the rename the record can still be read, so renaming did not delete it.
            assertNotEquals(null, record(ids[0]))
        }
    }
}
