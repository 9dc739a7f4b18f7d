/*
 * Tests the trial first-action sheet on HomeActivity. Before each test, a LocalSpeechServer starts
 * on port 8089, the Home tutorials are marked as seen, and the name "Ada" is stored in the
 * "Settings" preferences. Each test signs in a user and writes a TRIAL subscription for them in
 * the Realtime Database, then builds HomeActivity. It polls until the sheet, found by TRIAL_TAG,
 * has a view binding. The three cases are: the server speaks the question; an earlier seen flag
 * suppresses the sheet; the server is down and the device engine speaks it. Teardown stops the
 * server, signs out and forgets the static view model factory, so each test starts from its own
 * state.
 */
package com.belmerix.speechify2.screens.home

import android.content.Context
import android.view.View
import app.home.TrialFirstActionFragment
import com.belmerix.speechify2.screens.home.HomeTestSupport.homeIntent
import com.belmerix.speechify2.screens.home.HomeTestSupport.signInEmailUser
import com.belmerix.speechify2.screens.home.HomeTestSupport.waitUntil
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import standin.LocalSpeechServer
import testsupport.forgetStaticViewModelFactory

/** A trial user on Home gets the first-action sheet, which reads its question aloud; a choice opens its import path. */
@RunWith(RobolectricTestRunner::class)
class TrialFirstActionTest {
    /**
     * The activity reads and writes these same preferences, as the seen-flag assertion below
     * shows.
     */
    private val settings = RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE)
    private lateinit var server: LocalSpeechServer

    @Before
    fun setUp() {
        // the tts_server_url setting's port
        server = LocalSpeechServer(8089).start()
        // commit() returns only after the write, so the flags and the name are in place before the
        // activity is built.
        settings.edit().putBoolean(HomeActivity.SEEN_HOME_TUTORIALS, true).putString("USER_NAME", "Ada").commit()
    }

    @After
    fun tearDown() {
        server.stop()
        FirebaseAuth.getInstance().signOut()
        // Clears the statically held factory so that the next test's activity does not reuse one
        // built in this test.
        forgetStaticViewModelFactory()
    }

    /** A signed-in user whose subscription (userSubscriptions/{uid}, as the server writes it) is a trial. */
    private fun signInTrialUser() {
        val uid = signInEmailUser()
        // setValue is not awaited; the activity's waits of up to 20 seconds cover its arrival.
        FirebaseDatabase.getInstance().getReference("userSubscriptions/$uid").setValue(
            mapOf("userId" to uid, "productId" to "com.speechify.6999.annualsub", "hasExpired" to false, "status" to "TRIAL")
        )
    }

    @Test
    fun trialUserSeesTheSheetAndAChoiceOpensItsImport() {
        signInTrialUser()
        Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().use { controller ->
            val activity = controller.get()
            lateinit var sheet: TrialFirstActionFragment
            // The timeout is 20,000 ms; the sheet counts as shown once its binding is set, and
            // also() captures it for the checks that follow.
            waitUntil("the trial first-action sheet", 20_000) {
                (activity.supportFragmentManager.findFragmentByTag(HomeActivity.TRIAL_TAG) as? TrialFirstActionFragment)
                    ?.also { sheet = it }?.binding != null
            }
            // Showing the sheet sets this flag, and sheetSeenOnceIsNotShownAgain depends on that
            // flag to keep the sheet away.
            assertTrue(settings.getBoolean(HomeActivity.SEEN_TRIAL_FIRST_ACTION_VIEW, false))
            val question = "Ada, what would you like to listen to first?"
            assertEquals(question, sheet.binding!!.heading.text.toString())

            // the question is spoken by the TTS server; the choices show once it has answered
            waitUntil("the greeting's audio", 10_000) { sheet.binding!!.containerView.visibility == View.VISIBLE }
            assertEquals(View.GONE, sheet.binding!!.progressBar.visibility)
            // requests are (path, body) pairs; single() fails if the audio endpoint was called
            // zero times or more than once.
            val request = server.requests.single { it.first == "/generateAudioFiles" }.second
            assertTrue(request, request.contains(question))

            // "Paste text" opens the paste-text import and closes the sheet
            sheet.binding!!.option3.performClick()
            // Runs the work the click posted, the dismiss and the activity start, before the
            // checks read their results.
            ShadowLooper.idleMainLooper()
            assertFalse(sheet.isAdded)
            // The import screen is started for a result and is checked by its class name.
            val started = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals("com.belmerix.speechify2.screens.text.PasteTextActivity", started.component!!.className)
        }
    }

    @Test
    fun sheetSeenOnceIsNotShownAgain() {
        settings.edit().putBoolean(HomeActivity.SEEN_TRIAL_FIRST_ACTION_VIEW, true).commit()
        signInTrialUser()
        Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().use { controller ->
            val activity = controller.get()
            // the trial reached Home (its observer runs as the value is set)
            waitUntil("the trial signal", 20_000) { activity.homeViewModel.refreshEvents.value == true }
            // Flushes any queued fragment transaction, so a sheet that was about to be added would
            // be found; null then shows it was never added.
            activity.supportFragmentManager.executePendingTransactions()
            assertNull(activity.supportFragmentManager.findFragmentByTag(HomeActivity.TRIAL_TAG))
        }
    }

    @Test
    fun serverDownTheQuestionIsSpokenOnTheDevice() {
        // Stopping the server before sign-in makes the greeting request fail, which sends the
        // greeting to the device engine.
        server.stop()
        signInTrialUser()
        Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().use { controller ->
            val activity = controller.get()
            // The engine's shadow is primed here, before the sheet asks for audio.
            val tts = activity.component.textToSpeech.get()
            // the device engine finishes its file (Robolectric's engine writes the text into it)
            shadowOf(tts).simulateSynthesizeToFileResult(android.speech.tts.TextToSpeech.SUCCESS)
            // and reports itself ready, as a device's engine does once bound (Robolectric's never reports)
            shadowOf(tts).onInitListener.onInit(android.speech.tts.TextToSpeech.SUCCESS)
            lateinit var sheet: TrialFirstActionFragment
            waitUntil("the trial first-action sheet", 20_000) {
                (activity.supportFragmentManager.findFragmentByTag(HomeActivity.TRIAL_TAG) as? TrialFirstActionFragment)
                    ?.also { sheet = it }?.binding != null
            }
            waitUntil("the greeting's audio", 10_000) { sheet.binding!!.containerView.visibility == View.VISIBLE }
            // The text handed to synthesizeToFile is exactly the question.
            assertEquals("Ada, what would you like to listen to first?", shadowOf(tts).lastSynthesizeToFileText)
            // The audio response still succeeds when the only source is the device engine.
            assertTrue(activity.trialFirstActionViewModel.audioResponse.value!!.isSuccess)
        }
    }
}
