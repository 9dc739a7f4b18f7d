package app.auth.ui

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.di2.AppComponent
import app.di2.HiltApplicationBase
import com.belmerix.speechify2.screens.auth.AuthViewModel
import com.belmerix.speechify2.screens.auth.ForgotPasswordViewModel
import com.belmerix.speechify2.screens.profile.ProfileViewModel
import app.storage.ResourceStrings

/**
 * Creates the account screens' view models with the app component's singletons, in place of the
 * factories Hilt would generate for them; other view models go to the Android default.
 */
class AccountViewModelFactory(private val application: Application) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val component = (application as HiltApplicationBase).generatedComponent() as AppComponent
        return when (modelClass) {
            AuthViewModel::class.java -> AuthViewModel(application, component.authRepository.get())
            ForgotPasswordViewModel::class.java -> ForgotPasswordViewModel(application, component.authRepository.get())
            ProfileViewModel::class.java -> ProfileViewModel(application, component.authRepository.get(), ResourceStrings(application), component.speechifyManager.get())
            else -> ViewModelProvider.AndroidViewModelFactory.getInstance(application).create(modelClass)
        } as T
    }
}
