package app.auth.ui;

import android.app.Activity;
import android.content.Intent;

import cl.c0_2;

import com.belmerix.speechify2.R;
import com.belmerix.speechify2.screens.auth.AuthActivity;
import com.belmerix.speechify2.screens.auth.AuthViewModel;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

import app.billing.AppCoroutines;

import ed.m0_2;

import app.encoding.i7_2;

/**
 * kind 0 turns a Google sign-in activity result into a sign-in attempt. Any other kind handles the
 * result of the relaunched auth screen.
 */
public final class AuthResultCallback implements androidx.activity.result.b_2 {
	public final int kind;
	public final AuthActivity activity;

	public AuthResultCallback(AuthActivity activityParam, int i) {
		kind = i;
		activity = activityParam;
	}
	@Override
	public final void a(Object t) {
		switch (kind){
			case 0: {
				AuthActivity authActivity = activity;

				androidx.activity.result.a_2 result = (androidx.activity.result.a_2) t;
				int Companion = AuthActivity.NO_FLAGS;
				Intent data = result.z;
				xa.a_2 api = pa.j_2.a;
				// build the Google sign-in result from the returned intent
				oa.b_2 signInResult;
				// With no data the status is F. With data but no account, the returned status is
				// used, or F if it is absent. With an account, the status is D whatever was
				// returned.
				if (data == null) {
					signInResult = new oa.b_2(null, Status.F);
				} else {
					Status status = (Status) data.getParcelableExtra("googleSignInStatus");
					GoogleSignInAccount account = (GoogleSignInAccount) data.getParcelableExtra("googleSignInAccount");
					if (account == null) {
						signInResult = new oa.b_2(null, status == null ? Status.F : status);
					} else {
						signInResult = new oa.b_2(account, Status.D);
					}
				}
				GoogleSignInAccount signedInAccount = signInResult.z;
				com.google.android.gms.tasks.c_2 signInTask = signInResult.y.e0() && signedInAccount != null
						? com.google.android.gms.tasks.d_2.e(signedInAccount)
						: com.google.android.gms.tasks.d_2.d(ea.e_2.c(signInResult.y));
				try {
					// A failed task rethrows its failure as ApiException, which lands in the catch
					// below.
					GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) signInTask.n(ApiException.class);
					AuthViewModel authViewModel = authActivity.getAuthViewModel();
					String idToken = googleSignInAccount.A;
					authViewModel.attemptCount = 2;
					c0_2 viewModelScope = m0_2.m(authViewModel);
					AppCoroutines appCoroutines = AppCoroutines.instance;
					kotlinx.coroutines.a_2.f(viewModelScope, AppCoroutines.ioContext(), 0, new SignInWithGoogleCoroutine(authViewModel, idToken, null), 2, null);
				} catch (ApiException e) {
					// Status code 7 gets the localized no-internet message. Codes 12500 to 12502
					// get fixed English text, and all other codes go through i7_2.g.
					if (e.y.z == 7) {
						authActivity.getAuthViewModel().postError(authActivity.getString(R.string.msg_no_internet_connection));
					} else {
						AuthViewModel authViewModel = authActivity.getAuthViewModel();
						int statusCode = e.y.z;
						String message;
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
								message = i7_2.g(statusCode);
								break;
						}
						authViewModel.postError(message);
					}
				}
				return;
			}

			default: {
				Activity authActivity = activity;


				androidx.activity.result.a_2 activityResult = (androidx.activity.result.a_2) t;
				int Companion = AuthActivity.NO_FLAGS;
				// -1 is Activity.RESULT_OK. Only a successful child result closes this screen, and
				// it passes OK on to its own caller. Other results leave the screen open.
				if (activityResult.y == -1) {
					authActivity.setResult(-1);
					authActivity.finish();
				}
				return;
			}

		}
	}
}
