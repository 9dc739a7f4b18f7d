package com.belmerix.speechify2

import androidx.lifecycle.ViewModelProvider

/**
 * The application Robolectric runs for every test (it picks `Test` + the manifest's application
 * class from the same package). lifecycle keeps the first Application its default view-model
 * factory sees in a static; each test has an application of its own, so that static is cleared
 * first, or the view models made by the default factory would read an earlier test's component.
 */
class TestMainApplication : MainApplication() {
    override fun onCreate() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        super.onCreate()
    }
}
