package app.home

import android.view.View
import androidx.lifecycle.Observer
import app.billing.Resource

/**
 * The trial first-action sheet's progress: the spinner while the greeting loads, the choices once
 * it has loaded or failed (app.camera.ObserverDispatcher's kind 4, an R8-merged observer of eleven
 * screens that can't be built).
 */
class TrialProgressObserver(private val fragment: TrialFirstActionFragment) : Observer<Resource<*>> {
    override fun onChanged(value: Resource<*>) {
        val binding = fragment.binding ?: return
        binding.progressBar.visibility = if (value.isLoading) View.VISIBLE else View.GONE
        binding.containerView.visibility = if (!value.isLoading) View.VISIBLE else View.GONE
    }
}
