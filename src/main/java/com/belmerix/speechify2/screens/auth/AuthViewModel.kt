package com.belmerix.speechify2.screens.auth

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.belmerix.speechify2.MainApplication
import com.belmerix.speechify2.R
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.auth.FirebaseUser
import app.auth.AuthRepository
import app.billing.Resource

class AuthViewModel(
        application: Application,
        val repository: AuthRepository,
        // dripManager: app.analytics.DripManager joins here (and its identifyUser / sign-up drip
        // in the result observer) once DripManager builds: it needs the Room drip_event DAO and
        // SettingsStore of the onboarding and database areas.
) : AndroidViewModel(application) {

    /**
     * Which provider is signing in, read by the result observer to show that provider's progress
     * bar: 1 Facebook, 2 Google, 3 email, 0 none.
     */
    @JvmField
    var attemptCount = 0
    /** Every sign-in and sign-up path posts the signed-in user here. */
    val authResult = MutableLiveData<Resource<FirebaseUser>>()

    /**
     * postValue may be called from any thread. If several posts land before the main thread runs,
     * observers see only the last one.
     */
    fun postError(message: String) {
        authResult.postValue(Resource.Failure(message))
    }

    companion object {

        /**
         * Network failures get the localized no-internet text. Any other failure falls back to the
         * throwable's localizedMessage, which may be null.
         */
        fun getErrorMessage(
                viewModel: AuthViewModel,
                throwable: Throwable,
        ): String? {
            return when (throwable) {
                is FirebaseNetworkException -> viewModel.getApplication<MainApplication>().getString(
                        R.string.msg_no_internet_connection)
                else -> throwable.localizedMessage
            }
        }
    }
}
