/*
 * Receives activity results for AuthActivity and branches on the kind fixed at construction. Kind
 * 0 reads a Google sign-in result intent: a returned account's ID token goes to a sign-in
 * coroutine launched on the AuthViewModel, and a failure becomes an error message posted to that
 * view model. Any other kind finishes the activity with RESULT_OK when the launched activity
 * returned RESULT_OK.
 */
package app.auth.ui;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.ViewModelKt;

import com.belmerix.speechify2.R;
import com.belmerix.speechify2.screens.auth.AuthActivity;
import com.belmerix.speechify2.screens.auth.AuthViewModel;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;

import app.billing.AppCoroutines;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class AuthResultCallback implements ActivityResultCallback<ActivityResult> {
	/**
	 * 0 selects the Google sign-in branch; every other value selects the finish-on-success branch.
	 */
	public final int kind;
	public final AuthActivity activity;

	public AuthResultCallback(AuthActivity activityParam, int i) {
		kind = i;
		activity = activityParam;
	}
	@Override
	public final void onActivityResult(ActivityResult t) {
		switch (kind){
			case 0: {
				AuthActivity authActivity = activity;

				ActivityResult result = (ActivityResult) t;
				int Companion = AuthActivity.NO_FLAGS;
				Intent data = result.getData();
				// build the Google sign-in result from the returned intent: with no data the
				// status is INTERNAL_ERROR; with data but no account, the returned status is used,
				// or INTERNAL_ERROR if it is absent; with an account, the status is SUCCESS
				Task<GoogleSignInAccount> signInTask = GoogleSignIn.getSignedInAccountFromIntent(data);
				try {
					// getResult rethrows the task's ApiException on failure, so each sign-in
					// failure lands in the catch block below.
					GoogleSignInAccount googleSignInAccount = signInTask.getResult(ApiException.class);
					AuthViewModel authViewModel = authActivity.getAuthViewModel();
					String idToken = googleSignInAccount.getIdToken();
					authViewModel.attemptCount = 2;
					// Launched in the view model's scope, so the sign-in is cancelled if the view
					// model is cleared before it ends.
					BuildersKt.launch(ViewModelKt.getViewModelScope(authViewModel), AppCoroutines.ioContext(),
							CoroutineStart.DEFAULT,
							(scope, continuation) -> SignInWithGoogleCoroutineKt.signInWithGoogle(authViewModel, idToken, continuation));
				} catch (ApiException e) {
					if (e.getStatusCode() == CommonStatusCodes.NETWORK_ERROR) {
						authActivity.getAuthViewModel().postError(authActivity.getString(R.string.msg_no_internet_connection));
					} else {
						AuthViewModel authViewModel = authActivity.getAuthViewModel();
						int statusCode = e.getStatusCode();
						String message;
						// Three codes get fixed English messages; any other code falls back to the
						// library's constant name from getStatusCodeString.
						switch (statusCode) {
							case 12500:
								message = "A non-recoverable sign in failure occurred";
								break;
							case 12501:
								message = "Sign in action cancelled";
								break;
							case 12502:
								message = "Sign-in in progress";
								break;
							default:
								message = GoogleSignInStatusCodes.getStatusCodeString(statusCode);
								break;
						}
						authViewModel.postError(message);
					}
				}
				return;
			}

			default: {
				Activity authActivity = activity;


				ActivityResult activityResult = (ActivityResult) t;
				int Companion = AuthActivity.NO_FLAGS;
				// -1 is Activity.RESULT_OK; any other code, such as a cancel (0), leaves this
				// activity open.
				if (activityResult.getResultCode() == -1) {
					authActivity.setResult(-1);
					authActivity.finish();
				}
				return;
			}

		}
	}
}
