/*
 * Checks, for every ReadingCategory, that four script classes built with all goals and materials
 * each contain words. It also checks that every chunk's raw resource parses into an
 * AudioServerResponse with an audio stream, so each chunk has a bundled reply to play.
 */
package com.belmerix.speechify2.screens.onboarding

import app.onboarding.listening.ChunkSource
import app.onboarding.listening.ReadingSuperpowersScript
import app.onboarding.listening.ReadingSuperpowersStep
import app.onboarding.listening.SpeechifyWelcomeStep
import app.onboarding.listening.WelcomeStep
import com.belmerix.speechify2.common.tts.models.AudioServerResponse
import com.google.gson.Gson
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Every listening script (remote config versions 3 to 6) has a bundled reply for each chunk. */
@RunWith(RobolectricTestRunner::class)
class OnboardingScriptsTest {

    @Test
    fun everyChunkHasItsBundledNarration() {
        val resources = RuntimeEnvironment.getApplication().resources
        // Selecting every goal and material builds whatever chunks any choice can add.
        for (category in ReadingCategory.values()) {
            val goals = ChoiceOption.values().toList()
            val materials = ReadingMaterial.values().toList()
            val scripts = listOf(
                ReadingSuperpowersScript("Ada", category, goals, materials),
                WelcomeStep("Ada", category, goals, materials),
                SpeechifyWelcomeStep("Ada", category, goals, materials),
                ReadingSuperpowersStep("Ada", category, goals, materials),
            )
            for (script in scripts) {
                assertTrue(script.getTitle(), script.countWords() > 0)
                for (chunk in script.getChunks()) {
                    // The when is used as a value without an else, so it is exhaustive; a new
                    // ChunkSource kind will not compile until it is handled here.
                    val raw = when (val source = chunk.scriptSource) {
                        is ChunkSource.RawSource -> source.rawResourceId
                        is ChunkSource.VoiceSource -> source.rawResourceId
                    }
                    val reply = resources.openRawResource(raw).bufferedReader().use { it.readText() }
                    // openRawResource throws for an unknown id, and Gson leaves audioStream null
                    // when the JSON lacks it.
                    assertNotNull(Gson().fromJson(reply, AudioServerResponse::class.java).audioStream)
                }
            }
        }
    }
}
