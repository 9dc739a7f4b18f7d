package com.belmerix.speechify2.screens.onboarding

import app.di2.AppComponent
import app.onboarding.listening.ReadingSuperpowersScript
import com.belmerix.speechify2.MainApplication
import com.belmerix.speechify2.common.tts.models.EngineState
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import standin.LocalSpeechServer

/** The onboarding's listening experience: speech from the TTS server, the bundled narration when it is down. */
@RunWith(RobolectricTestRunner::class)
class ListeningExperienceViewModelTest {

    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val component = app.generatedComponent() as AppComponent
    private var server: LocalSpeechServer? = null

    @After
    fun stop() {
        server?.stop()
    }

    private fun viewModel(): ListeningExperienceViewModel {
        val model = ListeningExperienceViewModel(app, component.speechPlayer.get(), component.remoteConfig.get())
        model.onboardingScript = ReadingSuperpowersScript(
            "Ada", ReadingCategory.WORK, listOf(ChoiceOption.OPTION1), listOf(ReadingMaterial.NOVELS)
        )
        model.activeScriptKey = "Joey"
        return model
    }

    @Test
    fun playsSpeechFromTheServer() {
        // the tts_server_url setting points at port 8089 of this machine
        server = LocalSpeechServer(8089).start()
        val model = viewModel()
        runBlocking { model.loadAudioChunks(model, "Joey") }
        ShadowLooper.idleMainLooper()

        val requests = server!!.requests.filter { it.first == "/generateAudioFiles" }
        assertTrue(requests.size >= 3)
        assertTrue(requests.first().second, requests.first().second.contains("<speak><p>"))
        assertNull(model.voiceFallbackMessage.value)
        assertEquals(EngineState.PLAYING, model.engineState.value)
    }

    @Test
    fun fallsBackToTheBundledNarrationWhenTheServerIsDown() {
        val model = viewModel()
        model.durationSummary.observeForever { }
        runBlocking { model.loadAudioChunks(model, "Joey") }
        ShadowLooper.idleMainLooper()

        // every chunk loaded from its bundled reply (the summary is set after the last one); the first chunk plays from its bundled reply; later failures are announced when reached
        assertEquals(EngineState.PLAYING, model.engineState.value)
        assertTrue(model.durationSummary.value.orEmpty().contains("words"))
    }
}
