/*
 * Robolectric tests of HomeActivity: the splash screen passing a returning user's launch extras on
 * to Home, which record is selected, the paged library list and its swipe-open rows, the profile
 * button, pending imports, and support-chat registration. Each test signs a user in with
 * HomeTestSupport and seeds records with addRecord. It then builds HomeActivity with setup() and
 * polls the adapter or view model with waitUntil, because the library loads asynchronously after
 * the activity starts.
 */
package com.belmerix.speechify2.screens.home

import android.content.Context
import app.localdb.PendingRecord
import app.localdb.PendingRecordFile
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belmerix.speechify2.R
import com.belmerix.speechify2.screens.home.HomeTestSupport.addRecord
import com.belmerix.speechify2.screens.home.HomeTestSupport.homeIntent
import com.belmerix.speechify2.screens.home.HomeTestSupport.signInEmailUser
import com.belmerix.speechify2.screens.home.HomeTestSupport.waitUntil
import com.belmerix.speechify2.screens.splash.SplashScreenActivity
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The route into Home and the library list. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    /**
     * Runs after every test: FirebaseAuth.getInstance() is shared by the whole process, so without
     * this sign-out the next test would start as this test's user.
     */
    @After
    fun signOut() {
        FirebaseAuth.getInstance().signOut()
        // the launcher queued the drip upload: its WorkManager finishes before this app goes
        testsupport.forgetWorkManager()
    }

    /**
     * Reads titles only from rows the last layout pass produced as child views, not from every
     * adapter item; children without a titleTextView are dropped by mapNotNull.
     */
    private fun titles(list: RecyclerView): List<String> =
        (0 until list.childCount).mapNotNull {
            list.getChildAt(it).findViewById<TextView>(R.id.titleTextView)?.text?.toString()
        }

    @Test
    fun returningUserGoesFromSplashToHomeWithItsExtras() {
        signInEmailUser()
        val app = RuntimeEnvironment.getApplication()
        // commit() writes the flag synchronously, so it is already stored when the splash screen
        // starts and reads it.
        app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
            .putBoolean("ONBOARDING_COMPLETED", true).commit()
        val launch = android.content.Intent(app, SplashScreenActivity::class.java)
            .putExtra("recordId", "rec-42")
            .putExtra("EXTRA_SHOW_ADD_DOCUMENT_POP_UP", true)
            .putExtra("EXTRA_SHOW_UP_SELL_DIALOG", 1)
        Robolectric.buildActivity(SplashScreenActivity::class.java, launch).setup().use {
            // Idling the main looper runs what the splash screen posted, so the activity it
            // started is recorded before nextStartedActivity reads it.
            ShadowLooper.idleMainLooper()
            val next = shadowOf(app).nextStartedActivity
            assertEquals(HomeActivity::class.java.name, next.component!!.className)
            assertEquals("rec-42", next.getStringExtra("recordId"))
            assertTrue(next.getBooleanExtra("EXTRA_SHOW_ADD_DOCUMENT_POP_UP", false))
            assertTrue(next.getBooleanExtra("EXTRA_SHOW_UP_SELL_DIALOG", false))
            // Home opens from that intent and shows the add-document chooser it asks for
            HomeTestSupport.noPlayerService()
            Robolectric.buildActivity(HomeActivity::class.java, next).setup().use { home ->
                ShadowLooper.idleMainLooper()
                // The !! fails the test outright if Home never built the chooser that the intent
                // asked for.
                assertTrue(home.get().addDocumentDialog!!.isShowing)
            }
        }
    }

    @Test
    fun aRecordIdThatNamesNoRecordLeavesTheNewestSelected() {
        val uid = signInEmailUser()
        addRecord(uid, "Older", 1)
        addRecord(uid, "Newest", 2)
        // No record has this id, so the selection falls back to the record with the larger third
        // argument to addRecord: "Newest" at 2 rather than "Older" at 1.
        val intent = homeIntent().putExtra(HomeActivity.EXTRA_RECORD_ID, "rec-not-in-the-library")
        Robolectric.buildActivity(HomeActivity::class.java, intent).setup().use { controller ->
            val activity = controller.get()
            waitUntil("the newest selected") { activity.homeViewModel.selectedRecordLiveData.value?.title == "Newest" }
            // The unknown id must not open the listen sheet, so no fragment carries LISTEN_TAG.
            assertNull(activity.supportFragmentManager.findFragmentByTag(HomeActivity.LISTEN_TAG))
        }
    }

    @Test
    fun signedInUserSeesRecordsAndMoreLoadOnScroll() {
        val uid = signInEmailUser()
        // Thirty records with order values 0 to 29; %02d pads the titles to "Document 00" through
        // "Document 29", so the newest is "Document 29".
        repeat(30) { addRecord(uid, "Document %02d".format(it), it.toLong()) }
        // This record belongs to another uid and must never reach the signed-in user's list.
        addRecord("someone-else", "Not mine", 100)
        Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().use { controller ->
            val activity = controller.get()
            val list = activity.binding.recyclerView
            // Waiting for exactly 25 items pins the size of the first page the adapter loads.
            waitUntil("first page") { activity.libraryAdapter.itemCount == 25 }
            // Measuring and laying the list out at a fixed 1080 by 1920 makes the RecyclerView
            // bind child views, which titles() then reads.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            // newest first, only the user's own
            assertEquals("Document 29", titles(list).first())
            assertEquals(View.GONE, activity.binding.emptyView.visibility)
            // scrolling to the end asks for the next page
            list.scrollToPosition(24)
            // The second layout pass applies scrollToPosition; the 10-pixel scrollBy that follows
            // then fires the scroll callback at position 24, the last loaded item.
            list.layout(0, 0, 1080, 1920)
            list.scrollBy(0, 10)
            // 30 records are fewer than the 50 asked for: the demo articles follow them
            waitUntil("second page") { activity.libraryAdapter.itemCount == 30 + HomeTestSupport.SEED_ROWS }
            // Checks every adapter item, not only the laid-out rows, so the other owner's record
            // is missing from the whole list.
            assertTrue(activity.libraryAdapter.items.none {
                (it as? app.longtext.ListRow.LibraryItemRow)?.libraryItem?.title == "Not mine"
            })
        }
    }

    @Test
    fun rowsFillTheListAndTheirActionsShowOnlyWhenSwipedOpen() {
        addRecord(signInEmailUser(), "Wide row", 1)
        Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().use { controller ->
            val activity = controller.get()
            val list = activity.binding.recyclerView
            // One user row followed by the demo rows.
            waitUntil("row") { activity.libraryAdapter.itemCount == 1 + HomeTestSupport.SEED_ROWS }
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            // Picks the row by its title rather than by position, so the demo rows laid out around
            // it don't matter.
            val row = (0 until list.childCount).map { list.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.titleTextView)?.text == "Wide row" }
            val swipe = row.findViewById<com.belmerix.speechify2.libs.swipe.SwipeRevealLayout>(R.id.swipeLayout)
            // The first child of the swipe layout is the action panel behind the row;
            // itemContainer is the front that slides over it.
            val actions = swipe.getChildAt(0)
            val front = row.findViewById<View>(R.id.itemContainer)
            assertEquals(1080, row.width)
            // closed, the row covers its actions, which stand behind it at its height
            assertEquals(listOf(0, 1080), listOf(front.left, front.right))
            assertEquals(front.height, actions.height)
            assertEquals(1080, actions.right)
            // a finger's short drag springs back; past half the actions' width the row stays open
            // over them, and no drag opens the listen sheet
            val y = row.top + row.height / 2f
            // A quarter of the actions' width is under half, so the front springs back to left 0.
            fingerDrag(list, 1000f, 1000f - actions.width / 4f, y)
            assertEquals(0, front.left)
            // Three quarters is past half, so the front rests at -actions.width and fully uncovers
            // the actions.
            fingerDrag(list, 1000f, 1000f - actions.width * 3 / 4f, y)
            assertEquals(-actions.width, front.left)
            // swipeHelper.mapStates holds a state per row; exactly one entry is not 0, and that
            // entry holds 2, which this test takes for open.
            assertEquals(2, activity.libraryAdapter.swipeHelper.mapStates.values.single { it != 0 })
            ShadowLooper.idleMainLooper()
            assertNull(activity.supportFragmentManager.findFragmentByTag(HomeActivity.LISTEN_TAG))
            // a plain tap on a closed row opens it in the listen sheet
            swipe.close(false)
            // A drag from 500 to 500 moves zero pixels, so it reaches the row as a tap.
            fingerDrag(list, 500f, 500f, y)
            ShadowLooper.idleMainLooper()
            assertTrue(activity.supportFragmentManager.findFragmentByTag(HomeActivity.LISTEN_TAG) != null)
        }
    }

    /**
     * Builds one finger gesture: ACTION_DOWN at fromX, ten ACTION_MOVE events 16 ms apart that
     * each cover a tenth of the distance, then ACTION_UP at toX at 176 ms. All the events share
     * start as their down time, so the view treats them as a single gesture.
     */
    private fun fingerDrag(view: View, fromX: Float, toX: Float, y: Float) {
        val start = android.os.SystemClock.uptimeMillis()
        fun send(action: Int, x: Float, at: Long) {
            // obtain takes the down time and then this event's time; recycle returns the event to
            // the pool once it has been dispatched.
            val event = android.view.MotionEvent.obtain(start, start + at, action, x, y, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
        send(android.view.MotionEvent.ACTION_DOWN, fromX, 0)
        (1..10).forEach { send(android.view.MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * it / 10, it * 16L) }
        send(android.view.MotionEvent.ACTION_UP, toX, 176)
    }

    @Test
    fun theAccountButtonOpensTheProfile() {
        signInEmailUser()
        Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().use { controller ->
            controller.get().binding.profileButton.performClick()
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            // The started activity is compared by class name string.
            assertEquals("com.belmerix.speechify2.screens.profile.ProfileActivity", next.component!!.className)
        }
    }

    @Test
    fun pendingImportsShowAsPendingRows() {
        val uid = signInEmailUser()
        addRecord(uid, "Finished", 1)
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().use { controller ->
            val activity = controller.get()
            // The pending import is written to the app's Room database after Home is already open,
            // so the list must pick up the change while it is showing.
            val db = activity.component.localDatabase.get()
            kotlinx.coroutines.runBlocking {
                // insert returns the new pending record's id, and the file row is tied to that id.
                val id = db.getPendingRecordItemsDao().insert(
                    PendingRecord(com.belmerix.speechify2.models.Record.Type.FILE, java.util.Date())
                )
                db.getPendingRecordFileDao().insert(PendingRecordFile("content://docs/a.pdf", id))
            }
            // The pending row (ItemRow) must come first, then the finished record
            // (LibraryItemRow), then the SEED_ROWS demo rows.
            waitUntil("pending row then record") {
                val rows = activity.libraryAdapter.items
                rows.size == 2 + HomeTestSupport.SEED_ROWS && rows[0] is app.longtext.ListRow.ItemRow &&
                    rows[1] is app.longtext.ListRow.LibraryItemRow
            }
            // The adapter reports view type 0 for the pending row.
            assertEquals(0, activity.libraryAdapter.getItemViewType(0))
            kotlinx.coroutines.runBlocking { db.getPendingRecordItemsDao().deleteAll() }
        }
        assertTrue(app != null)
    }

    @Test
    fun userWithoutDocumentsSeesTheDemoArticles() {
        signInEmailUser()
        Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().use { controller ->
            val activity = controller.get()
            // A user with no records gets exactly the demo rows.
            waitUntil("demo articles") { activity.libraryAdapter.itemCount == HomeTestSupport.SEED_ROWS }
            // The demo rows must appear in SeedRecords.records order; the unchecked as cast fails
            // the test if any row is of another kind.
            assertEquals(app.storage.SeedRecords.records.map { it.id }, activity.libraryAdapter.items.map {
                (it as app.longtext.ListRow.LibraryItemRow).libraryItem.id
            })
            // The empty view stays hidden because the demo rows count as content.
            waitUntil("no empty state") { activity.binding.emptyView.visibility == View.GONE }
        }
    }

    /** Home registers the signed-in user with the support chat; signed out, an unidentified user. */
    @Test
    fun signedInUserIsIdentifiedToTheSupportChat() {
        val uid = signInEmailUser()
        val email = FirebaseAuth.getInstance().currentUser!!.email
        Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().use {
            val intercom = io.intercom.android.sdk.Intercom.client()
            // Registration happens asynchronously, so the test polls until the chat client's
            // userId equals the Firebase uid.
            waitUntil("the user registered") { intercom.registration?.userId == uid }
            assertEquals(email, intercom.registration!!.email)

            // Signing out while Home is still open must switch the chat to an unidentified user
            // and clear the registration.
            FirebaseAuth.getInstance().signOut()
            waitUntil("an unidentified user registered") { intercom.unidentified }
            assertNull(intercom.registration)
        }
    }
}
