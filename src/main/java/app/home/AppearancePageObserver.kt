package app.home

import androidx.lifecycle.Observer

/**
 * Turns the appearance dialog to its font page when the view model asks (app.camera.ObserverDispatcher's
 * kind 2, which merges twelve screens' observers and can't be built).
 */
class AppearancePageObserver(private val dialog: AppearanceDialogFragment) : Observer<Int> {
    override fun onChanged(value: Int) {
        dialog.binding?.viewPager?.currentItem = 1
    }
}
