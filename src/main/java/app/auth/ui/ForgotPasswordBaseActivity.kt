package app.auth.ui

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.belmerix.speechify2.screens.auth.ForgotPasswordActivity
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager

/**
 * ForgotPasswordActivity's base, in place of the Hilt_ForgotPasswordActivity Hilt would generate: it owns the
 * activity's component manager, has the component configure the activity once its context is
 * available, and gives its view models the app's singletons.
 */
abstract class ForgotPasswordBaseActivity : AppCompatActivity(), GeneratedComponentManager<Any> {

    private val componentManager by lazy { ActivityComponentManager(this) }
    private var injected = false

    init {
        addOnContextAvailableListener {
            if (!injected) {
                injected = true
                (generatedComponent() as AuthInjector).injectForgotPasswordActivity(this as ForgotPasswordActivity)
            }
        }
    }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, AccountViewModelFactory(application))
}
