/*
 * Keeps password-reset screen state in an AndroidViewModel: a loading flag, a one-shot Resource
 * result and the entered email, all set from outside since it declares no methods.
 */
package com.belmerix.speechify2.screens.auth

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.auth.AuthRepository
import app.billing.Resource
import app.billing.SingleLiveEvent

class ForgotPasswordViewModel(application: Application, val repository: AuthRepository) :
    AndroidViewModel(application) {
    val loadingState = MutableLiveData<Boolean>()

    val resetResult = SingleLiveEvent<Resource<Boolean>>()

    var email: String? = null
}
