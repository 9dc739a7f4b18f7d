package app.auth.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.belmerix.speechify2.screens.auth.AuthActivity;
import com.belmerix.speechify2.screens.auth.ForgotPasswordActivity;
import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.facebook.login.u_2;
import com.facebook.login.w_2;

import gk.a0_2;

import app.auth2.t_2;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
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
				// clear any previous Facebook session before starting a new login
				u_2 loginManager = u_2.a();
				com.facebook.a_2.M.d(null);
				com.facebook.c_2.a(null);
				q6.n_2.b_2 companion = q6.n_2.G;
				q6.n_2.b_2.b(null);
				SharedPreferences.Editor edit = loginManager.a.edit();
				edit.putBoolean("express_login_allowed", false);
				edit.apply();
				u_2 loginManager2 = u_2.a();
				q6.g_2 callbackManager = authActivity.callbackManager;
				Collection collection = od.a_2.D("email");
				// A read login must not carry publish or manage permissions. Any such permission
				// throws FacebookException before anything is launched, logged or tracked.
				Iterator iterator = collection.iterator();
				while (iterator.hasNext()) {
					String permission = (String) iterator.next();
					if (u_2.b(permission)) {
						throw new FacebookException(String.format("Cannot pass a publish or manage permission (%s) to a request for read authorization", permission));
					}
				}
				// This UUID becomes the nonce, the last constructor argument. A random UUID string
				// is 36 hex digits and hyphens, so the check below never fails for it.
				String uuid = UUID.randomUUID().toString();
				// the nonce must be non-empty and contain no spaces
				if (!(uuid.length() != 0 && al.l_2.B0(uuid, ' ', 0, false, 6) < 0)) {
					throw new IllegalArgumentException("Failed requirement.".toString());
				}
				// "openid" is always added to the requested permissions, and the set drops
				// duplicates. For example, {"email"} becomes {"email", "openid"}.
				HashSet hashSet = new HashSet(collection);
				hashSet.add("openid");
				Set<String> permissions = Collections.unmodifiableSet(hashSet);
				com.facebook.login.n_2.d_2 loginRequest = new com.facebook.login.n_2.d_2(1,
						Collections.unmodifiableSet(new HashSet<>(permissions)), com.facebook.login.b_2.FRIENDS,
						"rerequest", q6.j_2.c(), UUID.randomUUID().toString(), w_2.FACEBOOK, uuid);
				loginRequest.D = com.facebook.a_2.b();
				loginRequest.H = null;
				loginRequest.I = false;
				// K is forced false here, so the start event below is always
				// "fb_mobile_login_start".
				loginRequest.K = false;
				loginRequest.L = false;
				u_2.a_2 launcherDelegate = new u_2.a_2(authActivity, callbackManager);
				com.facebook.login.p_2 loginLogger = u_2.b_2.a(authActivity);
				// Start-event logging runs only when a logger is returned. Any Throwable inside it
				// is passed to j7.a_2.a, so logging can never abort the login.
				if (loginLogger != null) {
					String eventName = loginRequest.K ? "foa_mobile_login_start" : "fb_mobile_login_start";
						if (!j7.a_2.b(loginLogger)) {
							try {
								Bundle loggingParams = com.facebook.login.p_2.b(loginRequest.C);
								try {
									JSONObject jSONObject = new JSONObject();
									jSONObject.put("login_behavior", "NATIVE_WITH_FALLBACK");
									jSONObject.put("request_code", com.facebook.login.n_2.m());
									jSONObject.put("permissions", TextUtils.join(",", loginRequest.z));
									jSONObject.put("default_audience", loginRequest.A.toString());
									jSONObject.put("isReauthorize", loginRequest.D);
									String facebookVersion = loginLogger.c;
									if (facebookVersion != null) {
										jSONObject.put("facebookVersion", facebookVersion);
									}
									w_2 targetApp = loginRequest.J;
									if (targetApp != null) {
										jSONObject.put("target_app", targetApp.y);
									}
									// A JSONException only drops the "6_extras" entry. The event
									// is still sent with the remaining parameters.
									loggingParams.putString("6_extras", jSONObject.toString());
								} catch (JSONException ignored) {
								}
								r6.q_2 eventsLogger = loginLogger.a;
								HashSet loggingBehaviors = q6.j_2.a;
								if (t_2.c()) {
									eventsLogger.a.f(eventName, null, loggingParams);
								}
							} catch (Throwable th) {
								j7.a_2.a(th, loginLogger);
							}
						}
				}

				com.facebook.login.q_2 loginCallback = new com.facebook.login.q_2(loginManager2);
				int requestCode = androidx.camera.core.d_2.g(1);
				Map<Integer, e7.a_2.a_3> map = e7.a_2.b;
					// register the login callback for this request code unless one is already there
					synchronized (e7.a_2.class) {
						synchronized (e7.a_2.c) {
							Map<Integer, e7.a_2.a_3> map2 = e7.a_2.b;
							Integer key = Integer.valueOf(requestCode);
								if (!map2.containsKey(key)) {
									Integer key2 = Integer.valueOf(requestCode);
									map2.put(key2, loginCallback);
									}
							}
				}
				Intent intent = new Intent();
				intent.setClass(q6.j_2.b(), FacebookActivity.class);
				intent.setAction(androidx.camera.core.d_2.i(loginRequest.y));
				Bundle bundle = new Bundle();
				bundle.putParcelable("request", loginRequest);
				intent.putExtra("com.facebook.LoginFragment:Request", bundle);
				boolean started = false;
				// A launch is attempted only if the intent resolves. If it does not resolve, or
				// ActivityNotFoundException is thrown, started stays false.
				if (q6.j_2.b().getPackageManager().resolveActivity(intent, 0) != null) {
					try {
						com.facebook.login.n_2.m();
						com.facebook.login.s_2 resultHandler = new com.facebook.login.s_2(launcherDelegate);
						resultHandler.a = launcherDelegate.a.getActivityResultRegistry().d("facebook-login", new com.facebook.login.r_2(launcherDelegate), new com.facebook.login.t_2(launcherDelegate, resultHandler));
						resultHandler.a.a(intent, null);
						started = true;
					} catch (ActivityNotFoundException e) {
						started = false;
					}
				}
				// The failure is reported as ERROR before the throw, so the exception leaves
				// onClick. The buttons stay enabled and no analytics event is sent.
				if (!started) {
					FacebookException facebookException = new FacebookException("Log in attempt failed: FacebookActivity could not be started. Please make sure you added FacebookActivity to the AndroidManifest.");
					androidx.activity.result.e_2 owner = launcherDelegate.a;
					Activity ownerActivity = owner instanceof Activity ? (Activity) owner : null;
					loginManager2.c(ownerActivity, com.facebook.login.n_2.e_2.b_2.ERROR, null, facebookException, false, loginRequest);
					throw facebookException;
				}
				// Buttons are disabled and the click is tracked only after a successful launch.
				// The tracked event name is "android_sign_in_pressed".
				authActivity.disableAuthButtons();
				fk.f_2[] pairArr = new fk.f_2[2];
				pairArr[0] = new fk.f_2("source", "facebook");
				Boolean bool = authActivity.isSignUp;
				pairArr[1] = new fk.f_2("isSignUp", bool);
				Map map4 = a0_2.H(pairArr);
				r3.a_2.a().i("android_" + "sign_in_pressed", new JSONObject((Map<?, ?>) map4));
				Log.d("AnalyticsManagerLogging", "track: eventName: sign_in_pressed, properties : " + map4 + " ");
				return;
			}

			case 1: {
				AuthActivity authActivity = activity;

				int Companion = AuthActivity.NO_FLAGS;
				// Unlike branch 0, this branch does not disable the buttons. The event is tracked
				// right away without waiting for the coroutine.
				kotlinx.coroutines.a_2.f(dd.d_2.g(authActivity), null, 0, new GoogleSignOutCoroutine(authActivity, null), 3, null);
				fk.f_2[] pairArr2 = new fk.f_2[2];
				pairArr2[0] = new fk.f_2("source", "google");
				Boolean bool2 = authActivity.isSignUp;
				pairArr2[1] = new fk.f_2("isSignUp", bool2);
				Map map5 = a0_2.H(pairArr2);
				r3.a_2.a().i("android_" + "sign_in_pressed", new JSONObject((Map<?, ?>) map5));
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

				authActivity.facebookLauncher.a(intentFacebook, null);
				return;
			}

		}
	}
}
