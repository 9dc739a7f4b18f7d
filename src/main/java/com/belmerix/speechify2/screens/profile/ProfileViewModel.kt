package com.belmerix.speechify2.screens.profile

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.auth.AuthRepository
import app.auth.SuspendableTask
import app.billing.Resource
import app.camera.AnalyticsLogger
import app.camera.LogUtils
import app.profile.LoginStatusCoroutine
import app.storage.ResourceStrings
import com.amplitude.api.Amplitude
import com.amplitude.api.Identify
import com.belmerix.speechify2.models.Subscription
import kotlinx.coroutines.launch

/**
 * The profile screen's state: whether a real (not anonymous) account is signed in, the message
 * naming it, and its subscription (LoginStatusCoroutine keeps them current); logOut returns to an
 * anonymous user.
 */
class ProfileViewModel(
    application: Application,
    val authRepository: AuthRepository,
    val resourceStrings: ResourceStrings,
    /** The drip store whose anonymous session LogoutCoroutine resets at logout. */
    val dripManager: app.analytics.DripManager? = null,
) : AndroidViewModel(application) {

    val loginState = MutableLiveData<Resource<Subscription?>>()
    val isSignedIn = MutableLiveData<Boolean>()
    val accountMessage = MutableLiveData<String>()

    /** Signs out and back in anonymously (AuthRepository.run). */
    val suspendableTask: SuspendableTask
        get() = authRepository

    init {
        viewModelScope.launch { LoginStatusCoroutine(this@ProfileViewModel).run() }
    }

    /**
     * The account part of app.profile.LogoutCoroutine, which joins once the library, settings and
     * drip stores it also clears are built: the analytics user properties are cleared, the logout
     * is tracked, and the account is swapped for a new anonymous one (sign-out last, so the user
     * isn't left signed out).
     */
    fun logOut() {
        viewModelScope.launch {
            Amplitude.getInstance().identify(Identify().clearAll())
            val properties = emptyMap<String, Any>()
            LogUtils.appendAndLog(
                AnalyticsLogger.logEventAndAppend(properties, Amplitude.getInstance(), "android_" + "logout_pressed", "track: eventName: ", "logout_pressed"),
                ", properties : ", properties, ' ', "AnalyticsManagerLogging"
            )
            // A new drip session for the next (anonymous) user, as LogoutCoroutine does.
            dripManager?.clearSession()
            try {
                suspendableTask.run()
            } catch (e: Exception) {
                Log.e("ProfileViewModel", "anonymous sign-in after logout failed", e)
            }
        }
    }
}
