/*
 * Drives the forgot-password screen under Robolectric. Submit is on only for a well-formed
 * address. Submitting a known address hides the form, shows the message with that address and
 * records a reset mail. Submitting an unknown address shows a toast and leaves the form with
 * submit turned back on. After each text change the main looper is idled, so the screen has
 * handled the change before the button is read.
 */
package com.belmerix.speechify2.screens.auth

import testsupport.waitUntil

import android.view.View
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Forgot password, from the screen. */
@RunWith(RobolectricTestRunner::class)
class ForgotPasswordActivityTest {

    private val auth = FirebaseAuth.getInstance()

    /**
     * Signs out after each test, so no user carries over into the next one.
     */
    @After
    fun signOut() = auth.signOut()

    private fun waitFor(condition: () -> Boolean) = waitUntil("condition", 10_000, condition)

    @Test
    fun sendsTheResetMailToTheTypedAddress() {
        // The account has to exist for the reset to succeed; the anonymous sign-in afterwards
        // leaves that account signed out.
        auth.createUserWithEmailAndPassword("reset@example.com", "secret12").result
        auth.signInAnonymously().result
        Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            activity.binding.emailEditText.setText("reset@example.com")
            ShadowLooper.idleMainLooper()
            assertTrue(activity.binding.submitButton.isEnabled)
            activity.binding.submitButton.performClick()
            waitFor { activity.binding.message.visibility == View.VISIBLE }
            assertEquals(View.GONE, activity.binding.form.visibility)
            assertEquals("reset@example.com", activity.binding.messageEmail.text.toString())
            // sentPasswordResetEmails lists the addresses a reset was sent to, so the last one is
            // this submit's.
            assertEquals("reset@example.com", auth.sentPasswordResetEmails.last())
        }
    }

    @Test
    fun invalidEmailKeepsSubmitOff() {
        Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            assertFalse(activity.binding.submitButton.isEnabled)
            activity.binding.emailEditText.setText("not-an-email")
            ShadowLooper.idleMainLooper()
            assertFalse(activity.binding.submitButton.isEnabled)
            // An @ with no domain still doesn't count as an address.
            activity.binding.emailEditText.setText("almost@")
            ShadowLooper.idleMainLooper()
            assertFalse(activity.binding.submitButton.isEnabled)
        }
    }

    @Test
    fun unknownAddressShowsTheErrorAndTurnsSubmitBackOn() {
        Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            activity.binding.emailEditText.setText("nobody-here@example.com")
            ShadowLooper.idleMainLooper()
            activity.binding.submitButton.performClick()
            // Waits for the error toast, then idles again so the screen's re-enabling of submit
            // has run before it is checked.
            waitFor { ShadowToast.getTextOfLatestToast() != null }
            ShadowLooper.idleMainLooper()
            assertTrue(activity.binding.submitButton.isEnabled)
            assertEquals(View.VISIBLE, activity.binding.form.visibility)
        }
    }
}
