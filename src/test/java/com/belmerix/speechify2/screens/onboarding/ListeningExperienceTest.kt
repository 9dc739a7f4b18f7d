package com.belmerix.speechify2.screens.onboarding

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.di2.AppComponent
import com.belmerix.speechify2.MainApplication
import com.belmerix.speechify2.R
import com.belmerix.speechify2.common.tts.models.EngineState
import com.belmerix.speechify2.common.tts.models.Voice
import app.home.VoiceSettingsBottomSheet
import app.upsell.UpsellBottomSheetFragment
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import standin.LocalSpeechServer
import testsupport.forgetStaticViewModelFactory
import java.util.concurrent.TimeUnit

/** The onboarding's last step: the listening experience, from the first-name step to the trial upsell. */
@RunWith(RobolectricTestRunner::class)
class ListeningExperienceTest {

    private lateinit var controller: ActivityController<OnboardingActivity>
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication
    private val component get() = app.generatedComponent() as AppComponent
    private var server: LocalSpeechServer? = null

    @Before
    fun start() = forgetStaticViewModelFactory()

    @After
    fun stop() {
        server?.stop()
    }

    private fun host() = controller.get().supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
    private fun screen(): Fragment = host().childFragmentManager.primaryNavigationFragment!!
    private fun <T : View> view(id: Int): T = screen().requireView().findViewById(id)

    /** Lets the player run [seconds] of its clock until [condition] holds. */
    private fun playUntil(message: String, seconds: Int = 240, condition: () -> Boolean) {
        repeat(seconds) {
            if (condition()) return
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            Thread.sleep(5) // the speech requests answer on other threads
        }
        assertTrue("timed out: $message", condition())
    }

    /** Opens onboarding at the first-name step and continues with a name into the listening experience. */
    private fun openListeningExperience(): ListeningExperienceFragment {
        FirebaseAuth.getInstance().signInAnonymously()
        component.preferences.get().preferences.edit().putInt("ONBOARDING_STEP", 5).commit()
        controller = Robolectric.buildActivity(OnboardingActivity::class.java).setup()
        playUntil("first-name step", 10) { host().navController.currentDestination?.id == R.id.firstNameEntryFragment }
        view<TextView>(R.id.etFirstName).text = "ada"
        view<View>(R.id.continueButton).performClick()
        playUntil("listening step", 10) { screen() is ListeningExperienceFragment }
        return screen() as ListeningExperienceFragment
    }

    @Test
    fun playsFromTheServerWithSpeedAndVoiceThenOpensTheTrialUpsell() {
        server = LocalSpeechServer(8089).start()
        val fragment = openListeningExperience()
        val model = fragment.listeningViewModel
        playUntil("playing") { model.engineState.value == EngineState.PLAYING }

        // the script, personalised, read from the TTS server in the default voice
        assertEquals("Reading Superpowers", view<TextView>(R.id.currentTrackTitleTextView).text.toString())
        assertTrue(view<TextView>(R.id.alternativeTextView).text.startsWith("Hello, Ada."))
        assertTrue(server!!.requests.any { it.first == "/generateAudioFiles" && it.second.contains("<speak><p>Hello, Ada.") && it.second.contains("\"name\":\"Joey\"") })
        assertNull(model.voiceFallbackMessage.value)

        // voice pick: the button opens the voice sheet; the voice picked there (its Done) reads the rest
        view<Button>(R.id.selectVoiceButton).performClick()
        ShadowLooper.idleMainLooper()
        val voiceSheet = controller.get().supportFragmentManager.fragments.filterIsInstance<VoiceSettingsBottomSheet>().single()
        assertTrue(voiceSheet.fromOnboarding)
        val before = server!!.requests.size
        voiceSheet.selectedVoice = Voice.Salli // (a tap on its row selects it: VoiceSettingsBottomSheetTest)
        voiceSheet.binding!!.btnDone.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(controller.get().supportFragmentManager.fragments.none { it is VoiceSettingsBottomSheet })
        // the rest is fetched again in the new voice (the welcome and Simon's parts stay in Joey's)
        playUntil("reloaded in the new voice") { server!!.requests.drop(before).any { it.second.contains("\"name\":\"Salli\"") } }
        assertEquals(Voice.Salli, model.voice.value)
        assertEquals("Salli", component.preferences.get().selectedVoice)

        // the script stops at its speed step until the speed button is used: 1.1x becomes 1.5x
        playUntil("speed step") { model.onLocked.value == true }
        assertEquals("1.1x", view<Button>(R.id.selectSpeedButton).text.toString())
        view<Button>(R.id.selectSpeedButton).performClick()
        playUntil("speed applied", 2) { view<Button>(R.id.selectSpeedButton).text.toString() == "1.5x" }
        assertEquals(300, component.preferences.get().selectedSpeed)
        assertEquals(1.5f, component.speechifyPlayer.get().exoPlayer!!.playbackParameters.speed, 0.01f)

        // heard to the end: Continue finishes onboarding into the trial upsell
        // (the rest of the script is fetched while it plays: a loaded machine answers later, so the
        // player may wait on its requests for many of the looper seconds)
        playUntil("script heard", 600) { view<View>(R.id.continueButton).isEnabled }
        assertEquals(View.VISIBLE, view<View>(R.id.continueButtonContainer).visibility)
        view<View>(R.id.continueButton).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(component.preferences.get().preferences.getBoolean("ONBOARDING_COMPLETED", false))
        assertEquals("ada", component.preferences.get().preferences.getString("USER_NAME", null))
        assertTrue(fragment.subscriptionViewModel.isTrialUpsell)
        val upsell = controller.get().supportFragmentManager.fragments.filterIsInstance<UpsellBottomSheetFragment>().single()
        assertTrue(upsell.dialog!!.isShowing)
    }

    /** The progress bar starts at 0 while the rest of the script is still fetched (its length unknown). */
    @Test
    fun progressStartsAtZeroWhileTheScriptLengthIsUnknown() {
        server = LocalSpeechServer(8089).start()
        val model = openListeningExperience().listeningViewModel
        playUntil("playing") { model.engineState.value == EngineState.PLAYING }
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertNull("the length is not known yet", model.totalTime.value)
        assertEquals(0, view<ProgressBar>(R.id.progress).progress)
    }

    @Test
    fun fallsBackToTheBundledNarrationWhenTheServerIsDown() {
        // no server on the tts_server_url port
        val fragment = openListeningExperience()
        val model = fragment.listeningViewModel
        playUntil("playing") { model.engineState.value == EngineState.PLAYING }
        assertTrue(view<TextView>(R.id.alternativeTextView).text.startsWith("Hello, Ada."))
        // the first failing paragraph after the opening one announces the offline voice (Joey, shown as Simon) when reached
        playUntil("fallback notice", 1200) { model.voiceFallbackMessage.value != null }
        assertEquals("No connection: Simon reads in the offline voice.", model.voiceFallbackMessage.value)
        assertNotNull(model.durationSummary.value)
    }
}
