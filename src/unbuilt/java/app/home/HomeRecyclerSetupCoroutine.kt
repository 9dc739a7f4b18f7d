package app.home

import androidx.lifecycle.lifecycleScope
import com.belmerix.speechify2.screens.home.HomeActivity
import app.callbacks.throttleFirstCalls
import kotlinx.coroutines.flow.collectLatest

internal suspend fun HomeActivity.homeRecyclerSetupCoroutine() {
    // List events reach the view model at most once per second
    binding.recyclerView.scrollFlow(5, lifecycleScope)
            .throttleFirstCalls(1000)
            .collectLatest {
                // collectLatest cancels a still-running handler when the next throttled scroll
                // arrives.
                viewModel.onRecyclerScrolled()
            }
}
