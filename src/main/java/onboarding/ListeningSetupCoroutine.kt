/*
 * Suspend block that points the listening view model at the "default" script and then loads its
 * audio chunks.
 */
package onboarding

import com.belmerix.speechify2.screens.onboarding.ListeningExperienceViewModel
import kotlinx.coroutines.CoroutineScope

internal class ListeningSetupCoroutine(private val viewModel: ListeningExperienceViewModel) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        this.viewModel.activeScriptKey = "default"
        this.viewModel.fallbackIndex = -1
        // Both fields are assigned first, so this load already sees them.
        this.viewModel.loadAudioChunks(this.viewModel, "default")
    }
}
