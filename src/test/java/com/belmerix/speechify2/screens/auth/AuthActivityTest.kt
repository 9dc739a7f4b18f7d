/*
 * Drives the sign-in screen under Robolectric through email sign-in, email sign-up, Google and
 * Facebook, then checks the Firebase user, the activity result and the latest toast. Before each
 * test an anonymous user is signed in, as a new user is, and its uid is kept so a test can tell a
 * linked account (same uid) from a switch to another account (new uid). A test may first create an
 * email account, then launches AuthActivity, types into its binding and clicks. It then runs the
 * main looper until the screen finishes or turns its buttons back on. Google and Facebook answers
 * are fed back with receiveResult on the intent the screen started for a result. After each test
 * auth goes back online and signs out.
 */
package com.belmerix.speechify2.screens.auth

import testsupport.waitUntil

import android.app.Activity
import android.content.Intent
import android.view.View
import app.di2.AppComponent
import app.di2.HiltApplicationBase
import com.belmerix.speechify2.R
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookSdk
import com.facebook.login.LoginClient
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import standin.LocalSpeechServer
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.util.UUID

/** Email sign-in, email sign-up, Google sign-in, from the sign-in screen. */
@RunWith(RobolectricTestRunner::class)
class AuthActivityTest {

    private val auth = FirebaseAuth.getInstance()
    /**
     * Uid of the anonymous user the screen opens with; existingAccount replaces it, because it
     * signs in a new anonymous user.
     */
    private lateinit var anonymousUid: String

    /**
     * Runs before each test, so every test starts with an anonymous current user and an
     * initialised Facebook SDK, which the Facebook tests need for their app id and login activity.
     */
    @Before
    fun startAnonymous() {
        // Robolectric doesn't run the Facebook SDK's FacebookInitProvider, which starts it on a device
        @Suppress("DEPRECATION")
        com.facebook.FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication())
        // as the splash leaves a new user: signed in anonymously
        anonymousUid = auth.signInAnonymously().result.user!!.uid
    }

    /**
     * Resets offline, so offlineSignInShowsTheNoInternetMessage doesn't carry over, and signs out,
     * so the next test's anonymous sign-in starts from no user.
     */
    @After
    fun signOut() {
        auth.offline = false
        auth.signOut()
    }

    /**
     * A new address per call (u plus eight UUID characters), so accounts made by earlier tests in
     * the same run never collide with this one.
     */
    private fun email() = "u" + UUID.randomUUID().toString().take(8) + "@example.com"

    /** An existing email account, with the anonymous user signed back in as the splash leaves it. */
    private fun existingAccount(email: String, password: String) {
        // The account is made while no one is signed in. A new anonymous user then signs in, and
        // its uid replaces the one from startAnonymous, so the screen opens anonymous as in the
        // other tests.
        auth.signOut()
        auth.createUserWithEmailAndPassword(email, password).result
        anonymousUid = auth.signInAnonymously().result.user!!.uid
    }

    private fun launch(signUp: Boolean = false): ActivityController<AuthActivity> {
        // The isSignUp extra picks the sign-up form; setup() takes the activity through create,
        // start and resume, so its binding can be used at once, and callers close the controller
        // with use.
        val intent = Intent(RuntimeEnvironment.getApplication(), AuthActivity::class.java).putExtra("isSignUp", signUp)
        return Robolectric.buildActivity(AuthActivity::class.java, intent).setup()
    }

    /** Runs the main looper until the condition holds (the sign-in runs on the IO dispatcher). */
    private fun waitFor(condition: () -> Boolean) = waitUntil("condition", 10_000, condition)

    private fun AuthActivity.type(email: String, password: String) {
        binding.emailEditText.setText(email)
        binding.passwordEditText.setText(password)
    }

    /**
     * The screen turns all three buttons off while a sign-in runs and back on when it fails. Tests
     * read this right after a click to see that a sign-in started, and wait on it to see that a
     * failure is done.
     */
    private fun AuthActivity.buttonsEnabled() =
        binding.signInWithEmail.isEnabled && binding.signInWithGoogle.isEnabled && binding.signInWithFacebook.isEnabled

    @Test
    fun signInWithKnownEmailAndPassword() {
        val email = email()
        existingAccount(email, "secret12")
        launch().use { controller ->
            val activity = controller.get()
            activity.type(email, "secret12")
            activity.binding.signInWithEmail.performClick()
            // Read right after the click, before the sign-in on the IO dispatcher can finish, so
            // the buttons must already be off.
            assertFalse(activity.buttonsEnabled())
            waitFor { activity.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
            assertEquals(email, auth.currentUser!!.email)
            assertFalse(auth.currentUser!!.isAnonymous)
        }
    }

    @Test
    fun wrongPasswordShowsTheErrorAndEnablesTheButtonsAgain() {
        val email = email()
        existingAccount(email, "secret12")
        launch().use { controller ->
            val activity = controller.get()
            activity.type(email, "wrong-password")
            activity.binding.signInWithEmail.performClick()
            // Turned-on buttons mark the end of the failed attempt, so the toast is there to read
            // by then.
            waitFor { activity.buttonsEnabled() }
            // The toast shows the error text auth returned for the wrong password.
            assertEquals("The password is invalid or the user does not have a password.", ShadowToast.getTextOfLatestToast())
            assertFalse(activity.isFinishing)
        }
    }

    @Test
    fun emptyFieldIsRefused() {
        launch().use { controller ->
            val activity = controller.get()
            activity.type("someone@example.com", "")
            activity.binding.signInWithEmail.performClick()
            // Refused before any sign-in: the buttons come back on, and the next assertion shows
            // the user is still anonymous.
            waitFor { activity.buttonsEnabled() }
            assertEquals(activity.getString(R.string.auth_msg_please_enter_a_valid_email_and_password), ShadowToast.getTextOfLatestToast())
            assertTrue(auth.currentUser!!.isAnonymous)
        }
    }

    @Test
    fun signUpLinksTheAnonymousAccountAndSendsTheWelcomeMail() {
        val email = email()
        // Receives the welcome-mail request; the finally block stops it even when an assertion
        // fails.
        val server = LocalSpeechServer().start()
        try {
            val component = (RuntimeEnvironment.getApplication() as HiltApplicationBase).generatedComponent() as AppComponent
            // Sends the welcome mail to the local server, where its body can be read.
            component.authRepository.get().sendWelcomeEmailUrl = server.baseUrl + "/sendWelcomeEmail"
            launch(signUp = true).use { controller ->
                val activity = controller.get()
                // The sign-up form shows the promotions checkbox and hides the forgot-password
                // link.
                assertEquals(View.VISIBLE, activity.binding.promotionsEnabledCheckbox.visibility)
                assertEquals(View.GONE, activity.binding.forgotPasswordButton.visibility)
                activity.type(email, "secret12")
                activity.binding.promotionsEnabledCheckbox.isChecked = true
                activity.binding.signInWithEmail.performClick()
                waitFor { activity.isFinishing }
                assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
                val user = auth.currentUser!!
                // the anonymous account became the email account
                assertEquals(anonymousUid, user.uid)
                assertEquals(email, user.email)
                assertFalse(user.isAnonymous)
                // single() also checks that exactly one welcome-mail request was made.
                val body = JSONObject(server.requests.single { it.first == "/sendWelcomeEmail" }.second)
                assertEquals(email, body.getString("email"))
                assertEquals("email", body.getString("source"))
                // Follows the promotions checkbox that was ticked before the click.
                assertTrue(body.getBoolean("emailCampaignsEnabled"))
            }
        } finally {
            server.stop()
        }
    }

    @Test
    fun signUpWithAnExistingEmailAndAnotherPasswordFails() {
        val email = email()
        existingAccount(email, "secret12")
        launch(signUp = true).use { controller ->
            val activity = controller.get()
            activity.type(email, "another-password")
            activity.binding.signInWithEmail.performClick()
            waitFor { activity.buttonsEnabled() }
            // Signing up with an address that already has another password ends in the same
            // password error as signing in does, and the screen stays open.
            assertEquals("The password is invalid or the user does not have a password.", ShadowToast.getTextOfLatestToast())
            assertFalse(activity.isFinishing)
        }
    }

    /**
     * The Google button signs the Google client out, then launches its sign-in intent
     * (signOutGoogleAndLaunchSignIn); the sign-out needs Play services, which Robolectric doesn't
     * have, so the run launches the same intent through the screen's launcher.
     */
    private fun launchGoogleSignIn(activity: AuthActivity) {
        // The buttons are turned off after the launch, as the real button leaves them, so the
        // answer or cancel that follows has to turn them back on.
        activity.googleLauncher.launch(activity.googleSignInClient.signInIntent)
        activity.disableAuthButtons()
    }

    @Test
    fun googleSignInResultSignsIn() {
        // Registers which email a Google sign-in with this token ends up with, under the key
        // provider:token.
        auth.providerAccounts["google.com:google-id-token-1"] = "g@example.com"
        launch().use { controller ->
            val activity = controller.get()
            answerGoogleSignIn(activity, "google-id-token-1")
            waitFor { activity.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
            assertEquals("g@example.com", auth.currentUser!!.email)
            // the anonymous account was linked to the Google account
            assertEquals(anonymousUid, auth.currentUser!!.uid)
            // Linking added google.com as the account's last provider, on the same uid.
            assertEquals("google.com", auth.currentUser!!.providerData.last().providerId)
        }
    }

    /** Google's sign-in activity answers with the account it signed in. */
    private fun answerGoogleSignIn(activity: AuthActivity, idToken: String) {
        launchGoogleSignIn(activity)
        // The sign-in intent the launcher started; answering it sends the result back to the
        // screen's launcher.
        val request = shadowOf(activity).nextStartedActivityForResult
        // The expiry argument is one hour from now, in seconds.
        val account = GoogleSignInAccount.zab("1", idToken, "g@example.com", "G", null, null, null,
            System.currentTimeMillis() / 1000 + 3600, "obfuscated", emptySet<com.google.android.gms.common.api.Scope>())
        // The screen reads the account from the googleSignInAccount extra of the result.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
    }

    @Test
    fun aRefusedGoogleTokenLeavesTheUserAnonymous() {
        launch().use { controller ->
            val activity = controller.get()
            // This token has no entry in providerAccounts, so the sign-in fails.
            answerGoogleSignIn(activity, "google-id-token-unknown")
            waitFor { activity.buttonsEnabled() }
            assertNotEquals(null, ShadowToast.getTextOfLatestToast())
            // A failed Google sign-in leaves the anonymous user as it was, with no email.
            assertTrue(auth.currentUser!!.isAnonymous)
            assertEquals(null, auth.currentUser!!.email)
        }
    }

    @Test
    fun cancelledGoogleSignInShowsTheErrorAndEnablesTheButtonsAgain() {
        launch().use { controller ->
            val activity = controller.get()
            launchGoogleSignIn(activity)
            val request = shadowOf(activity).nextStartedActivityForResult
            // A cancel carries no data, only RESULT_CANCELED.
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
            waitFor { activity.buttonsEnabled() }
            assertNotEquals(null, ShadowToast.getTextOfLatestToast())
            assertTrue(auth.currentUser!!.isAnonymous)
        }
    }

    @Test
    fun facebookLoginResultReachesItsCallbackAndSignsIn() {
        // Same provider:token key as for Google, with the Facebook token used below.
        auth.providerAccounts["facebook.com:fb-access-token-1"] = "f@example.com"
        launch().use { controller ->
            val activity = controller.get()
            activity.binding.signInWithFacebook.performClick()
            // Checked right after the click, before the login activity has answered.
            assertFalse(activity.buttonsEnabled())
            // LoginManager launched FacebookActivity through the screen's result registry
            val started = shadowOf(activity).nextStartedActivityForResult
            assertEquals("com.facebook.FacebookActivity", started.intent.component!!.className)
            // FacebookActivity answers with the login client's result: the request and its token
            val request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request")!!
                .getParcelable<LoginClient.Request>("request")!!
            // Uses the app id from the SDK set up in startAnonymous; the token string matches the
            // providerAccounts key above.
            val token = AccessToken("fb-access-token-1", FacebookSdk.getApplicationId(), "fb-user-1",
                listOf("email", "openid"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null)
            val data = Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token))
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data)
            waitFor { activity.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
            assertEquals("f@example.com", auth.currentUser!!.email)
            // Same uid: the anonymous account was linked to the Facebook sign-in.
            assertEquals(anonymousUid, auth.currentUser!!.uid)
        }
    }

    @Test
    fun cancelledFacebookLoginShowsTheCancelMessage() {
        launch().use { controller ->
            val activity = controller.get()
            activity.binding.signInWithFacebook.performClick()
            val started = shadowOf(activity).nextStartedActivityForResult
            // A cancel carries no data.
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
            waitFor { activity.buttonsEnabled() }
            // A cancelled Facebook login shows its own cancel message, not an auth error.
            assertEquals(activity.getString(R.string.auth_facebook_cancelled), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun signingInMovesTheAnonymousSubscriptionToTheAccount() {
        val email = email()
        existingAccount(email, "secret12")
        // Gives the anonymous user a subscription in the Realtime Database and an order record in
        // Firestore that names the anonymous uid.
        val subscriptions = FirebaseDatabase.getInstance().reference.child("userSubscriptions")
        subscriptions.child(anonymousUid).setValue(mapOf("userId" to anonymousUid, "productId" to "com.speechify.6999.annualsub"))
        val infos = FirebaseFirestore.getInstance().collection("subscriptionsInfo")
        infos.document("order-1").set(mapOf("userId" to anonymousUid, "updatedAt" to 5L))
        launch().use { controller ->
            val activity = controller.get()
            activity.type(email, "secret12")
            activity.binding.signInWithEmail.performClick()
            waitFor { activity.isFinishing }
            val uid = auth.currentUser!!.uid
            // Signing in to an existing account switches to that account's uid instead of linking.
            assertNotEquals(anonymousUid, uid)
            // The subscription entry is moved: it is gone from the anonymous uid and found under
            // the new one.
            assertFalse(subscriptions.child(anonymousUid).get().result.exists())
            val moved = subscriptions.child(uid).get().result.value as Map<*, *>
            assertEquals("com.speechify.6999.annualsub", moved["productId"])
            // The Firestore order record still names the anonymous uid; only the database entry
            // moves.
            assertEquals(anonymousUid, infos.document("order-1").get().result.getData()!!["userId"])
        }
    }

    @Test
    fun linksOpenForgotPasswordAndSignUp() {
        launch().use { controller ->
            val activity = controller.get()
            activity.binding.forgotPasswordButton.performClick()
            // Forgot password is started with a plain startActivity, sign-up for a result, so each
            // is read from its own queue.
            assertEquals(ForgotPasswordActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            activity.binding.signUpButton.performClick()
            val signUp = shadowOf(activity).nextStartedActivityForResult
            assertTrue(signUp.intent.getBooleanExtra("isSignUp", false))
            // a finished sign-up closes the sign-in screen too, passing RESULT_OK on
            shadowOf(activity).receiveResult(signUp.intent, Activity.RESULT_OK, null)
            assertTrue(activity.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        }
    }

    @Test
    fun offlineSignInShowsTheNoInternetMessage() {
        launch().use { controller ->
            val activity = controller.get()
            // Turned on after the launch, so only the sign-in call is offline.
            auth.offline = true
            activity.type(email(), "secret12")
            activity.binding.signInWithEmail.performClick()
            waitFor { activity.buttonsEnabled() }
            assertEquals(activity.getString(R.string.msg_no_internet_connection), ShadowToast.getTextOfLatestToast())
        }
    }
}
