/*
 * Publishes the profile screen's sign-in state from the auth repository's flow of
 * user-and-subscription pairs into the view model. Loading is posted first, then every emission
 * sets the signed-in flag and account message before posting Success.
 */
package app.profile

import app.billing.Resource
import com.belmerix.speechify2.R
import com.belmerix.speechify2.screens.profile.ProfileViewModel
import kotlinx.coroutines.flow.collectLatest

class LoginStatusCoroutine(private val viewModel: ProfileViewModel) {


    suspend fun run() {
        viewModel.loginState.value = Resource.Loading()
        // collectLatest abandons an unfinished block when a newer pair arrives, and run stays
        // suspended for as long as the flow keeps emitting.
        viewModel.authRepository.userFlow().collectLatest {
            val firebaseUser = it.first
            val subscription = it.second

            // signed in with at least one provider other than "firebase"
            val isTrueSignedIn =
                firebaseUser != null && firebaseUser.providerData?.any { it.providerId != "firebase" } == true

            val message: String = when {
                isTrueSignedIn -> {
                    viewModel.resourceStrings.context.getString(
                        R.string.activity_profile_msg_signed_in_as_email,
                        firebaseUser?.email
                    )
                }
                else -> viewModel.resourceStrings.getString(R.string.activity_profile_msg_sign_in_to_see_account)
            }

            viewModel.isSignedIn.value = isTrueSignedIn
            viewModel.accountMessage.value = message

            // Success carries the subscription even when the user counts as signed out.
            viewModel.loginState.value = Resource.Success(subscription)

        }

    }

}
