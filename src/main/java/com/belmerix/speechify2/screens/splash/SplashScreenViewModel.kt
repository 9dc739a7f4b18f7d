package com.belmerix.speechify2.screens.splash

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.firebase.auth.FirebaseAuth

/**
 * The launcher's state: signs the user in anonymously when nobody is signed in, reports a failed
 * sign-in (the activity shows the login-error dialog with Retry), and tells the activity where to
 * go next.
 */
class SplashScreenViewModel(
    private val firebaseAuth: FirebaseAuth,
    private val settings: SharedPreferences,
) : ViewModel() {

    /** HOME opens Home (a returning user); CONTINUE goes on with the startup (signed in). */
    enum class NavigationEvent { HOME, CONTINUE }

    private val _navigation = MutableLiveData<NavigationEvent>()
    val navigation: LiveData<NavigationEvent>
        get() = _navigation

    private val _loginError = MutableLiveData<Boolean>()
    val loginError: LiveData<Boolean>
        get() = _loginError

    val isSignedIn: Boolean
        get() = firebaseAuth.currentUser != null

    /** Written by OnboardingViewModel when the wizard's last step finishes. */
    val isOnboardingCompleted: Boolean
        get() = settings.getBoolean("ONBOARDING_COMPLETED", false)

    fun signInAnonymously() {
        firebaseAuth.signInAnonymously().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                _loginError.value = false
                _navigation.value = NavigationEvent.CONTINUE
            } else {
                _loginError.value = true
            }
        }
    }

    fun openHome() {
        _navigation.value = NavigationEvent.HOME
    }

    class Factory(
        private val firebaseAuth: FirebaseAuth,
        private val settings: SharedPreferences,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            SplashScreenViewModel(firebaseAuth, settings) as T
    }
}
