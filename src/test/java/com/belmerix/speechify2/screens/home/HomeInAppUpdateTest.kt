/*
 * The test checks Home's flexible in-app update from an available update to the install. A
 * FakeAppUpdateManager is put into the application's component before Home is built, so Home's
 * update check reads the fake's state. The test then plays the user's and the store's side step by
 * step and checks Home's restart snackbar.
 */
package com.belmerix.speechify2.screens.home

import android.widget.TextView
import app.di2.AppComponent
import com.belmerix.speechify2.MainApplication
import com.belmerix.speechify2.R
import com.belmerix.speechify2.screens.home.HomeTestSupport.homeIntent
import com.belmerix.speechify2.screens.home.HomeTestSupport.signInEmailUser
import com.belmerix.speechify2.screens.home.HomeTestSupport.waitUntil
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Home's in-app update. Robolectric has no Play Store: the component hands Home play-core's own
 * FakeAppUpdateManager, which plays the store's side.
 */
@RunWith(RobolectricTestRunner::class)
class HomeInAppUpdateTest {

    /**
     * Signs out so the next test begins with no user.
     */
    @After
    fun signOut() = FirebaseAuth.getInstance().signOut()

    @Test
    fun availableUpdateIsDownloadedThenCompletedFromTheRestartSnackbar() {
        signInEmailUser()
        val app = RuntimeEnvironment.getApplication() as MainApplication
        val updates = FakeAppUpdateManager(app)
        // (this test's application has its own component)
        (app.generatedComponent() as AppComponent).appUpdateManager = javax.inject.Provider { updates }
        // This marks an update as available in the fake; Home's check at start sees it.
        updates.setUpdateAvailable(2)
        Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().use { controller ->
            val activity = controller.get()
            // The fake shows its confirmation dialog only after Home has started an update flow,
            // so this waits for Home to start one.
            waitUntil("the update flow") { updates.isConfirmationDialogVisible }
            assertEquals(AppUpdateType.FLEXIBLE, updates.typeForUpdateInProgress)
            // These three calls move the fake to a finished download; Home's snackbar below
            // answers that state.
            updates.userAcceptsUpdate()
            updates.downloadStarts()
            updates.downloadCompletes()

            val snackbar = { activity.binding.root.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() }
            waitUntil("the snackbar") { snackbar() != null }
            assertEquals(activity.getString(R.string.speechify_updated), snackbar())
            val restart = activity.binding.root.findViewById<TextView>(com.google.android.material.R.id.snackbar_action)
            assertEquals(activity.getString(R.string.restart_app), restart.text.toString())
            // The restart action asks the update manager to complete the update, which the fake
            // records by showing its install splash screen.
            restart.performClick()
            assertTrue("update completed", updates.isInstallSplashScreenVisible)
        }
    }
}
