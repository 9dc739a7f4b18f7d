/*
 * Starts the splash activity and checks two paths. With no signed-in user, it signs in anonymously
 * and launches onboarding. When sign-in fails, it shows a dialog whose positive button retries.
 * The @After step turns FirebaseAuth back online, signs out and drops the WorkManager instance, so
 * later tests start with no user and a fresh work queue.
 */
package com.belmerix.speechify2.screens.splash

import org.robolectric.RuntimeEnvironment
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SplashScreenActivityTest {

    @After
    fun signOut() {
        FirebaseAuth.getInstance().offline = false
        FirebaseAuth.getInstance().signOut()
        // the launcher queued the drip upload: its WorkManager finishes before this app goes
        testsupport.forgetWorkManager()
    }

    @Test
    fun newUserIsSignedInAnonymouslyAndSentToOnboarding() {
        Robolectric.buildActivity(SplashScreenActivity::class.java).setup().use {
            // Idling the main looper lets the sign-in task's listener run before the user and the
            // next started activity are read.
            ShadowLooper.idleMainLooper()
            val user = FirebaseAuth.getInstance().currentUser
            assertNotNull(user)
            assertTrue(user!!.isAnonymous)
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(com.belmerix.speechify2.screens.onboarding.OnboardingActivity::class.java.name, next.component!!.className)
        }
    }

    @Test
    fun failedSignInShowsRetryDialog() {
        // Set before the activity is built, so the first sign-in attempt already fails.
        FirebaseAuth.getInstance().offline = true
        Robolectric.buildActivity(SplashScreenActivity::class.java).setup().use { controller ->
            ShadowLooper.idleMainLooper()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertNotNull(dialog)
            assertTrue(controller.get().dialogShown)
            // Cleared before the retry click, so the second attempt succeeds.
            FirebaseAuth.getInstance().offline = false
            dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
            ShadowLooper.idleMainLooper()
            assertNotNull(FirebaseAuth.getInstance().currentUser)
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(com.belmerix.speechify2.screens.onboarding.OnboardingActivity::class.java.name, next.component!!.className)
        }
    }
}
