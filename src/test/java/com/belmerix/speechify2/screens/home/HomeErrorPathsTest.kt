/*
 * Tests that backing out of Home's actions changes nothing. Cancelling a delete keeps the record,
 * a cancelled file picker queues no pending import, and a rename confirmed with no record chosen
 * leaves the stored title alone, while the view model still keeps the typed text. Each test
 * triggers the action, runs the main looper, gives background work time to finish, and then reads
 * back the Firestore record or the Room table.
 */
package com.belmerix.speechify2.screens.home

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import app.home.RenameDialogClickListener
import app.home.RenameDialogFragment
import com.belmerix.speechify2.screens.home.HomeTestSupport.addRecord
import com.belmerix.speechify2.screens.home.HomeTestSupport.homeIntent
import com.belmerix.speechify2.screens.home.HomeTestSupport.record
import com.belmerix.speechify2.screens.home.HomeTestSupport.signInEmailUser
import com.belmerix.speechify2.screens.home.HomeTestSupport.waitUntil
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The rules Home's jobs rest on when the user backs out or nothing is there. */
@RunWith(RobolectricTestRunner::class)
class HomeErrorPathsTest {

    @After
    fun signOut() {
        FirebaseAuth.getInstance().signOut()
    }

    @Test
    fun cancellingTheDeleteConfirmationKeepsTheRecord() {
        val uid = signInEmailUser()
        val id = addRecord(uid, "Still here", 1)
        Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().use { controller ->
            val activity = controller.get()
            waitUntil("row") { activity.libraryAdapter.itemCount == 1 + HomeTestSupport.SEED_ROWS }
            // toRecord turns the id into a Record for confirmDeleteRecord, which shows an
            // AlertDialog; getLatestDialog then picks up that dialog.
            activity.confirmDeleteRecord(HomeTestSupport.toRecord(id))
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            ShadowLooper.idleMainLooper()
            // The first idle runs the click; the 300 ms sleep lets background work finish, and the
            // second idle runs anything that work posted back. A delete that went ahead anyway
            // would show up in the checks below.
            Thread.sleep(300)
            ShadowLooper.idleMainLooper()
            // The Firestore record still has isRemoved false, and the adapter keeps the same row
            // count.
            assertEquals(false, record(id)!!["isRemoved"])
            assertEquals(1 + HomeTestSupport.SEED_ROWS, activity.libraryAdapter.itemCount)
        }
    }

    @Test
    fun cancelledFilePickerQueuesNothing() {
        signInEmailUser()
        Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().use { controller ->
            val activity = controller.get()
            activity.openFilePicker()
            val request = shadowOf(activity).nextStartedActivityForResult
            // RESULT_CANCELED with an empty intent carries no document URI, so no pending record
            // may be inserted.
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, Intent())
            ShadowLooper.idleMainLooper()
            Thread.sleep(300)
            val dao = activity.component.localDatabase.get().getPendingRecordItemsDao()
            // runBlocking reads the pending table synchronously; it must hold no rows.
            assertEquals(0, runBlocking { dao.getAll() }.size)
        }
    }

    @Test
    fun renameWithNoRecordChosenStoresNothing() {
        val uid = signInEmailUser()
        val id = addRecord(uid, "Untouched", 1)
        Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().use { controller ->
            val activity = controller.get()
            // The rename dialog is shown directly, without any record being chosen first.
            RenameDialogFragment().show(activity.supportFragmentManager, HomeActivity.RENAME_DIALOG_TAG)
            ShadowLooper.idleMainLooper()
            val rename = activity.supportFragmentManager.findFragmentByTag(HomeActivity.RENAME_DIALOG_TAG) as RenameDialogFragment
            rename.binding!!.renameEditText.setText("A long new name")
            // Calls the click listener with BUTTON_POSITIVE directly, in place of a tap on the
            // dialog button.
            RenameDialogClickListener(rename, 0).onClick(rename.dialog, DialogInterface.BUTTON_POSITIVE)
            ShadowLooper.idleMainLooper()
            Thread.sleep(300)
            assertEquals("Untouched", record(id)!!["title"])
            // The typed text still reaches renamedTitle, while the stored title stays "Untouched":
            // with no record chosen, nothing is written.
            assertEquals("A long new name", activity.renameViewModel.renamedTitle.value)
        }
    }
}
