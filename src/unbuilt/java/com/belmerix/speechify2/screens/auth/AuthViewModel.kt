package com.belmerix.speechify2.screens.auth

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.belmerix.speechify2.MainApplication
import com.belmerix.speechify2.R
import com.google.firebase.FirebaseNetworkException
import de.AuthResult
import app.auth.AuthRepository
import app.billing.Resource
import app.analytics.DripManager

class AuthViewModel(
        application: Application,
        val repository: AuthRepository,
        val dripManager: DripManager,
) : AndroidViewModel(application) {

    var attemptCount = 0
    val authResult = MutableLiveData<Resource<AuthResult>>()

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
