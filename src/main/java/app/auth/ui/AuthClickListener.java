package app.auth.ui;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.LifecycleOwnerKt;

import com.amplitude.api.Amplitude;
import com.belmerix.speechify2.screens.auth.AuthActivity;
import com.belmerix.speechify2.screens.auth.ForgotPasswordActivity;
import com.facebook.login.LoginManager;

import java.util.Collections;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import org.json.JSONObject;

/**
 * One click handler for several auth-screen buttons. The value of action picks the branch: 0 runs
 * the Facebook login, 1 launches GoogleSignOutCoroutine, 2 closes the screen, 3 opens
 * ForgotPasswordActivity, and any other value opens another AuthActivity with isSignUp set.
 */
public final class AuthClickListener implements View.OnClickListener {
	public final AuthActivity activity;
	public final int action;

	public AuthClickListener(AuthActivity activityParam, int i) {
		action = i;
		activity = activityParam;
	}

	@Override
	public final void onClick(View view) {
		switch (action){
			case 0: {
				AuthActivity authActivity = activity;

				int Companion = AuthActivity.NO_FLAGS;
				// clear any previous Facebook session before starting a new login (LoginManager.logOut
				// clears the access token, the authentication token, the profile and the
				// express-login flag)
				LoginManager.getInstance().logOut();
				// A read login for "email" ("openid" is added by the SDK), launched through this
				// activity's result registry; the result comes back to FacebookLoginCallback through
				// callbackManager. The SDK throws FacebookException when FacebookActivity can't be
				// started, so the exception leaves onClick with the buttons still enabled and
				// nothing tracked.
				LoginManager.getInstance().logIn(authActivity, authActivity.callbackManager,
						Collections.singletonList("email"));
				// Buttons are disabled and the click is tracked only after a successful launch.
				// The tracked event name is "android_sign_in_pressed".
				authActivity.disableAuthButtons();
				Pair[] pairArr = new Pair[2];
				pairArr[0] = new Pair("source", "facebook");
				Boolean bool = authActivity.isSignUp;
				pairArr[1] = new Pair("isSignUp", bool);
				Map map4 = MapsKt.mapOf(pairArr);
				Amplitude.getInstance().logEvent("android_" + "sign_in_pressed", new JSONObject((Map<?, ?>) map4));
				Log.d("AnalyticsManagerLogging", "track: eventName: sign_in_pressed, properties : " + map4 + " ");
				return;
			}

			case 1: {
				AuthActivity authActivity = activity;

				int Companion = AuthActivity.NO_FLAGS;
				// Unlike branch 0, this branch does not disable the buttons. The event is tracked
				// right away without waiting for the coroutine.
				BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(authActivity), EmptyCoroutineContext.INSTANCE,
						CoroutineStart.DEFAULT,
						(scope, continuation) -> GoogleSignOutCoroutineKt.signOutGoogleAndLaunchSignIn(authActivity, continuation));
				Pair[] pairArr2 = new Pair[2];
				pairArr2[0] = new Pair("source", "google");
				Boolean bool2 = authActivity.isSignUp;
				pairArr2[1] = new Pair("isSignUp", bool2);
				Map map5 = MapsKt.mapOf(pairArr2);
				Amplitude.getInstance().logEvent("android_" + "sign_in_pressed", new JSONObject((Map<?, ?>) map5));
				Log.d("AnalyticsManagerLogging", "track: eventName: sign_in_pressed, properties : " + map5 + " ");
				return;
			}

			case 2: {
				Activity authActivity = activity;

				int Companion = AuthActivity.NO_FLAGS;
				authActivity.finish();
				return;
			}

			case 3: {
				Activity authActivity = activity;

				int Companion = AuthActivity.NO_FLAGS;
				authActivity.startActivity(new Intent(authActivity, ForgotPasswordActivity.class));
				return;
			}

			default: {
				AuthActivity authActivity = activity;

				int Companion = AuthActivity.NO_FLAGS;

				// The new screen is launched through facebookLauncher, so its result comes back to
				// the callback registered for that launcher.
				Intent intentFacebook = new Intent(authActivity, AuthActivity.class);
				intentFacebook.putExtra("isSignUp", true);

				authActivity.facebookLauncher.launch(intentFacebook);
				return;
			}

		}
	}
}
