package testsupport

import androidx.lifecycle.ViewModelProvider

/**
 * Lifecycle's AndroidViewModelFactory keeps the first Application it is given in a static, and
 * view models built through it (SharedViewModel, for one) read the app's singletons from that
 * Application. Robolectric makes a new Application per test: tests that build such view models
 * forget the previous test's factory first.
 */
fun forgetStaticViewModelFactory() {
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply {
        isAccessible = true
        set(null, null)
    }
}
