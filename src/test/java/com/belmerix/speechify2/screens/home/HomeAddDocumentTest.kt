/*
 * Tests the add-document chooser that Home opens from its floating button. For an email user, each
 * of its four buttons starts its own import screen. An anonymous user gets a sign-in prompt in the
 * same dialog instead, and its two buttons open AuthActivity in sign-up or sign-in mode. choose()
 * builds a fresh HomeActivity for each button, opens the chooser, clicks that button and returns
 * the intent it started.
 */
package com.belmerix.speechify2.screens.home

import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.belmerix.speechify2.R
import com.belmerix.speechify2.screens.auth.AuthActivity
import com.belmerix.speechify2.screens.home.HomeTestSupport.homeIntent
import com.belmerix.speechify2.screens.home.HomeTestSupport.signInAnonymousUser
import com.belmerix.speechify2.screens.home.HomeTestSupport.signInEmailUser
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The add-document chooser opens each import path; an anonymous user signs in first. */
@RunWith(RobolectricTestRunner::class)
class HomeAddDocumentTest {

    @After
    fun signOut() {
        FirebaseAuth.getInstance().signOut()
    }

    /**
     * A new activity is built on each call, so each button is tried on a freshly shown chooser.
     */
    private fun choose(buttonId: Int): Pair<HomeActivity, Intent> {
        val controller = Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup()
        val activity = controller.get()
        activity.binding.fab.performClick()
        val dialog = activity.addDocumentDialog!!
        assertTrue(dialog.isShowing)
        dialog.findViewById<Button>(buttonId)!!.performClick()
        ShadowLooper.idleMainLooper()
        // The click must also dismiss the chooser; a button that starts its screen but leaves the
        // dialog up fails here.
        assertFalse(dialog.isShowing)
        // A button can start its screen either for a result or as a plain activity, so the
        // for-result intent is read first and the plain one is the fallback.
        return activity to (shadowOf(activity).nextStartedActivityForResult?.intent ?: shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun chooserOpensEachImportPath() {
        signInEmailUser()
        assertEquals("com.belmerix.speechify2.screens.scan.ScanFlowActivity", choose(R.id.scanButton).second.component!!.className)
        // The file button launches the system document picker (ACTION_OPEN_DOCUMENT) rather than
        // an activity of this app.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, choose(R.id.fileButton).second.action)
        assertEquals("com.belmerix.speechify2.screens.text.PasteTextActivity", choose(R.id.pasteButton).second.component!!.className)
        assertEquals("com.belmerix.speechify2.screens.zenveZo.ZenveZoActivity", choose(R.id.webButton).second.component!!.className)
    }

    @Test
    fun anonymousUserIsAskedToSignInFirst() {
        signInAnonymousUser()
        Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().use { controller ->
            val activity = controller.get()
            activity.binding.fab.performClick()
            val dialog = activity.addDocumentDialog!!
            assertTrue(dialog.isShowing)
            // For an anonymous user the dialog has no scan button; it offers its own positive and
            // negative buttons instead.
            assertTrue(dialog.findViewById<Button>(R.id.scanButton) == null)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            ShadowLooper.idleMainLooper()
            val auth = shadowOf(activity).nextStartedActivity
            assertEquals(AuthActivity::class.java.name, auth.component!!.className)
            // The positive button leads to sign-up, with isSignUp set to true.
            assertTrue(auth.getBooleanExtra("isSignUp", false))
            // The first prompt was dismissed by the click, so it is shown again before its
            // negative button is tried.
            activity.showSignInDialog()
            activity.addDocumentDialog!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            ShadowLooper.idleMainLooper()
            // The default here is true, so the check passes only if the negative button really
            // sent isSignUp as false.
            assertFalse(shadowOf(activity).nextStartedActivity.getBooleanExtra("isSignUp", true))
        }
    }
}
