package com.belmerix.speechify2.screens.home

import android.app.Notification
import android.app.NotificationManager
import android.view.View
import app.home.HomeActivityObserver
import app.home.SpeedSettingsDialog
import app.longtext.ListRow
import com.belmerix.speechify2.R
import com.belmerix.speechify2.models.Record
import com.belmerix.speechify2.screens.home.HomeTestSupport.homeIntent
import com.belmerix.speechify2.screens.home.HomeTestSupport.signInEmailUser
import com.belmerix.speechify2.screens.home.HomeTestSupport.waitUntil
import com.belmerix.speechify2.screens.shared.SharedViewModel
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The rules of Home's observer (HomeActivityObserver) that the job tests don't reach. */
@RunWith(RobolectricTestRunner::class)
class HomeObserverRulesTest {

    @After
    fun signOut() {
        FirebaseAuth.getInstance().signOut()
    }

    /** Home with the signed-in user's library (the demo articles) loaded and no import queued. */
    private fun settledHome(block: (HomeActivity) -> Unit) {
        signInEmailUser()
        Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().use { controller ->
            val activity = controller.get()
            waitUntil("library loaded", 20_000) {
                activity.libraryAdapter.itemCount == HomeTestSupport.SEED_ROWS &&
                    activity.homeViewModel.libraryLoading.value == false &&
                    activity.homeViewModel.activeWorkCount.value == 0
            }
            block(activity)
        }
    }

    @Test
    fun updatingNotificationCountsTheItemsAfterTheCurrentOneAndGoesWithTheQueue() = settledHome { activity ->
        val manager = shadowOf(activity.getSystemService(NotificationManager::class.java))
        val queue = HomeActivityObserver(activity, 14)

        // one import: the page worker's own notification is enough, Home posts none
        queue.onChanged(1)
        assertNull(manager.getNotification(HomeActivity.NOTIFICATION_ID))

        queue.onChanged(3)
        val notification = manager.getNotification(HomeActivity.NOTIFICATION_ID)
        assertEquals(activity.getString(R.string.more_items_to_process, 2),
            notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(activity.getString(R.string.cancel), notification.actions.single().title.toString())

        // down to one: the notification is left as it is; an empty queue removes it
        queue.onChanged(1)
        assertNotNull(manager.getNotification(HomeActivity.NOTIFICATION_ID))
        queue.onChanged(0)
        assertNull(manager.getNotification(HomeActivity.NOTIFICATION_ID))
    }

    @Test
    fun loadingShowsTheSpinnerOnAnEmptyListTheBarOverRowsAndTheEmptyViewOnlyOnceLoaded() = settledHome { activity ->
        val binding = activity.binding
        val loading = HomeActivityObserver(activity, 20)
        fun shown() = listOf(binding.progressIndicator, binding.progressLoadingImages, binding.emptyView)
            .map { it.visibility == View.VISIBLE }

        // loading more over rows: the thin bar
        loading.onChanged(true)
        assertEquals(listOf(false, true, false), shown())

        // the list empties while nothing loads: the empty state
        HomeActivityObserver(activity, 15).onChanged(emptyList<ListRow>())
        assertEquals(0, activity.libraryAdapter.itemCount)
        assertEquals(View.VISIBLE, binding.emptyView.visibility)

        // loading with no rows: the spinner; loaded and still empty: the empty state; unknown: nothing
        loading.onChanged(true)
        assertEquals(listOf(true, false, false), shown())
        loading.onChanged(false)
        assertEquals(listOf(false, false, true), shown())
        loading.onChanged(null)
        assertEquals(listOf(false, false, false), shown())
    }

    @Test
    fun settingsRequestsOpenTheSpeedSheetAndWifiSettings() = settledHome { activity ->
        activity.sharedViewModel.showSpeedSettings()
        ShadowLooper.idleMainLooper()
        assertTrue(activity.supportFragmentManager.findFragmentByTag(HomeActivity.DIALOG_TAG) is SpeedSettingsDialog)

        activity.sharedViewModel.events.value = SharedViewModel.SettingsAction.SHOW_WIFI_SETTINGS
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun importChoiceOfADocumentOpensTheFilePickerAndAnAnonymousUserSignsInFirst() = settledHome { activity ->
        val choice = HomeActivityObserver(activity, 10)
        // PDF and FILE both open the file picker (TXT, SCAN and WEB open their own imports)
        choice.onChanged(Record.Type.PDF)
        assertEquals(android.content.Intent.ACTION_OPEN_DOCUMENT,
            shadowOf(activity).nextStartedActivityForResult.intent.action)

        FirebaseAuth.getInstance().signInAnonymously()
        choice.onChanged(Record.Type.WEB)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        assertTrue(activity.addDocumentDialog!!.isShowing)
    }
}
