/*
 * Robolectric tests that drive ProfileActivity against the shared FirebaseAuth instance and the
 * Realtime Database. Each test first signs in a user, either by a fresh email sign-up or
 * anonymously. It then builds the activity and waits for the screen's asynchronous state before it
 * clicks buttons. The checks cover text, visibility, the next started activity and the support
 * chat's open count. Subscription state comes from a record written under userSubscriptions/<uid>,
 * which the screen picks up while it is open. The @After sign-out keeps one test's user from
 * carrying into the next.
 */
package com.belmerix.speechify2.screens.profile

import testsupport.waitUntil

import android.content.Intent
import android.view.View
import com.belmerix.speechify2.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import app.billing.Resource
import app.upsell.UpsellBottomSheetFragment
import com.belmerix.speechify2.screens.home.HomeActivity
import io.intercom.android.sdk.Intercom

/** The profile, from the screen. */
@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {

    /**
     * Process-wide FirebaseAuth instance, shared by every test in the class and by the activity
     * under test.
     */
    private val auth = FirebaseAuth.getInstance()

    /**
     * Runs after each test so the next test starts with no current user.
     */
    @After
    fun signOut() = auth.signOut()

    /**
     * Every wait in this class uses the same label and the same 10_000 limit passed to waitUntil.
     */
    private fun waitFor(condition: () -> Boolean) = waitUntil("condition", 10_000, condition)

    private fun signUp(): String {
        val email = "p" + UUID.randomUUID().toString().take(8) + "@example.com"
        // Task.result throws if the task is not complete, so this reads the result at once instead
        // of awaiting it; the sign-up also makes the new user current.
        auth.createUserWithEmailAndPassword(email, "secret12").result
        return email
    }

    @Test
    fun showsTheSignedInEmailAndLogsOutToAnAnonymousUser() {
        val email = signUp()
        // Kept so the test can prove that logging out replaces the user rather than keeping it.
        val before = auth.currentUser!!.uid
        Robolectric.buildActivity(ProfileActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            // The account message is filled in after setup, so the test waits until it has any
            // text before comparing it.
            waitFor { activity.binding.accountMessage.text.isNotEmpty() }
            assertEquals(activity.getString(R.string.activity_profile_msg_signed_in_as_email, email), activity.binding.accountMessage.text.toString())
            assertEquals(View.VISIBLE, activity.binding.logOutButton.visibility)

            activity.binding.logOutButton.performClick()
            // Logging out must leave a new anonymous user in place of the email user, with a
            // different uid.
            waitFor { auth.currentUser?.isAnonymous == true }
            assertNotEquals(before, auth.currentUser!!.uid)
            // The buttons switch only after the auth change reaches the screen.
            waitFor { activity.binding.signInButton.visibility == View.VISIBLE }
            assertEquals(activity.getString(R.string.activity_profile_msg_sign_in_to_see_account), activity.binding.accountMessage.text.toString())
            assertEquals(View.GONE, activity.binding.logOutButton.visibility)
        }
    }

    @Test
    fun anonymousUserIsAskedToSignIn() {
        auth.signInAnonymously().result
        Robolectric.buildActivity(ProfileActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            waitFor { activity.binding.signInButton.visibility == View.VISIBLE }
            // An anonymous user gets no subscription button.
            assertEquals(View.GONE, activity.binding.manageSubscriptionButton.visibility)
            activity.binding.signInButton.performClick()
            // nextStartedActivity takes the intent that the sign-in click started.
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals("com.belmerix.speechify2.screens.auth.AuthActivity", next.component!!.className)
        }
    }

    @Test
    fun opensTheManageSubscriptionLink() {
        signUp()
        val uid = auth.currentUser!!.uid
        // Seeds an active subscription for this user before the screen opens.
        FirebaseDatabase.getInstance().reference.child("userSubscriptions").child(uid)
            .setValue(mapOf("userId" to uid, "productId" to "com.speechify.6999.annualsub", "hasExpired" to false))
        Robolectric.buildActivity(ProfileActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            waitFor { activity.binding.manageSubscriptionButton.visibility == View.VISIBLE }
            activity.binding.manageSubscriptionButton.performClick()
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            // The click must open a view intent on the store's subscriptions page, carrying this
            // app's package and the seeded product id.
            assertEquals(Intent.ACTION_VIEW, next.action)
            val uri = next.data!!
            assertEquals("play.google.com", uri.host)
            assertEquals("com.belmerix.speechify2", uri.getQueryParameter("package"))
            assertEquals("com.speechify.6999.annualsub", uri.getQueryParameter("sku"))
            assertTrue(uri.path!!.endsWith("/store/account/subscriptions"))
        }
    }

    @Test
    fun supportOpensTheUpsellWithoutASubscriptionAndTheChatForASubscriber() {
        signUp()
        val uid = auth.currentUser!!.uid
        Robolectric.buildActivity(ProfileActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val subscription = activity.subscriptionViewModel.subscriptionResult
            // At this point no subscription record exists, so the first lookup that succeeds
            // carries no data.
            waitFor { subscription.value is Resource.Success }
            // Open count before the click, compared below.
            val chats = Intercom.client().messengerOpened
            activity.binding.supportButton.performClick()
            // Looked up again on each call, because the sheet does not exist yet at first and is
            // dismissed later.
            val sheet = { activity.supportFragmentManager.findFragmentByTag(HomeActivity.UPSELL_TAG) as UpsellBottomSheetFragment? }
            // A non-null _binding means the sheet's view has been created, so its heading can be
            // read.
            waitFor { sheet()?._binding != null }
            assertEquals(activity.getString(R.string.common_title_unlock_support_with_premium), sheet()!!._binding!!.heading.text.toString())
            // Without a subscription, the click shows the upsell and opens no chat.
            assertEquals(chats, Intercom.client().messengerOpened)

            // dismissNow removes the sheet at once, so it cannot get in the way of the second
            // click.
            sheet()!!.dismissNow()
            FirebaseDatabase.getInstance().reference.child("userSubscriptions").child(uid)
                .setValue(mapOf("userId" to uid, "productId" to "com.speechify.6999.annualsub", "hasExpired" to false))
            // Wait until the newly written record reaches the view model as data.
            waitFor { subscription.value?.data != null }
            activity.binding.supportButton.performClick()
            // With a subscription, the same button opens the chat exactly once.
            assertEquals(chats + 1, Intercom.client().messengerOpened)
        }
    }
}
