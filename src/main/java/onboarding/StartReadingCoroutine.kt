/*
 * Waits half a second, then applies the captured OnboardingStep as the activity view model's
 * speech settings on the main thread.
 */
package onboarding

import androidx.lifecycle.lifecycleScope
import com.belmerix.speechify2.screens.onboarding.OnboardingActivity
import com.belmerix.speechify2.screens.onboarding.OnboardingStep
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class StartReadingCoroutine(private val activity: OnboardingActivity, private val state: OnboardingStep) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(500)

        val lifecycleScope = activity.lifecycleScope
        // Launched in the activity's lifecycle scope, not the caller's. After the delay,
        // cancelling the calling scope does not stop the update, but destroying the activity does.
        lifecycleScope.launch(Dispatchers.Main) {
            activity.getOnboardingViewModel().setSpeechSettings(state)
        }
    }
}
