package app.auth.ui

import app.billing.Resource
import com.belmerix.speechify2.R
import com.belmerix.speechify2.screens.auth.ForgotPasswordViewModel
import com.google.firebase.FirebaseNetworkException

/**
 * Coroutine that sends the password-reset mail to the address the screen typed (the view model's
 * email) and posts the outcome to resetResult: Success(true) once sent, or Failure with the
 * no-internet text or the error's message.
 */
internal suspend fun resetPassword(model: ForgotPasswordViewModel) {
    model.resetResult.postValue(
        try {
            model.repository.sendPasswordResetEmail(model.email.orEmpty())
            Resource.Success(true)
        } catch (e: Exception) {
            Resource.Failure(
                if (e is FirebaseNetworkException) model.getApplication<android.app.Application>().getString(R.string.msg_no_internet_connection)
                else e.localizedMessage ?: model.getApplication<android.app.Application>().getString(R.string.common_msg_something_went_wrong)
            )
        }
    )
}
