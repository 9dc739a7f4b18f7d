/*
 * A single Task completion listener whose kind, fixed by the constructor used, selects one of four
 * reactions: remote config values to Amplitude user properties, a push token to Intercom, an
 * onboarding page reload, or an upsell flag update. target holds the object that reaction needs
 * and is cast back in onComplete.
 */
package app.di2;

import android.app.Activity;
import android.util.Log;

import analytics.AnalyticsManager;

import callbacks.TaskCompleteListener;

import com.amplitude.api.AmplitudeClient;
import com.belmerix.speechify2.screens.home.HomeActivity;
import com.belmerix.speechify2.screens.onboarding.OnboardingPage;
import com.belmerix.speechify2.screens.onboarding.OnboardingViewModel;
import com.belmerix.speechify2.screens.payments.SubscriptionViewModel;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import config.RemoteConfigKeys;

import configvalues.ParameterHandler;

import events.AnalyticsEvent;

import io.intercom.android.sdk.push.IntercomPushClient;

import org.json.JSONException;
import org.json.JSONObject;

public final class TaskCompleteHandler implements TaskCompleteListener {
  /**
   * Set only by the constructors: 0 with FirebaseRemoteConfig, 1 with HomeActivity, 2 with
   * OnboardingViewModel, 3 with SubscriptionViewModel.
   */
  public final int kind;
  public final Object target;

  @Override
  public final void onComplete(Task it) {
    switch (kind) {
      case 0: {
        FirebaseRemoteConfig remoteConfig = (FirebaseRemoteConfig) target;
        AnalyticsEvent properties = AnalyticsEvent.EMPTY;
        AnalyticsManager.getAmplitude().i("android_" + "remote_config_updated", new JSONObject(properties));
        Log.d("AnalyticsManagerLogging",
            "track: eventName: remote_config_updated, properties : " + properties + " ");
        // Gets one entry per key in RemoteConfigKeys.userPropertyKeys, so every listed key is
        // present even when neither cache has a value for it.
        JSONObject userProperties = new JSONObject();
        AmplitudeClient amplitude = AnalyticsManager.getAmplitude();
        try {
          for (String key : RemoteConfigKeys.userPropertyKeys) {
            ParameterHandler handler = remoteConfig.h;
            // Lookup order per key: the activated cache first, then the default cache, then an
            // empty string. A key missing from both caches is logged as missing and still stored.
            String value = ParameterHandler.getCachedString(handler.activatedCache, key);
            if (value != null) {
              // Reading an activated value notifies the handler's listeners
              handler.notifyListeners(key, ParameterHandler.getCachedConfigs(handler.activatedCache));
            } else {
              value = ParameterHandler.getCachedString(handler.defaultCache, key);
              if (value == null) {
                ParameterHandler.logMissingValue(key, "String");
                value = "";
              }
            }
            userProperties.put(key, value);
          }
        } catch (JSONException e) {
          e.printStackTrace();
          return;
        }
        Log.d("AnalyticsManagerLogging", "logUserProperty: " + userProperties);
        // All collected values reach Amplitude in one setUserProperties call, after the debug
        // line.
        amplitude.setUserProperties(userProperties);
        break;
      }
      case 1: {
        // Only getApplication is needed, so the HomeActivity is held as a plain Activity.
        Activity activity = (HomeActivity) target;
        // When the call returns false the warning carries the task's exception; otherwise the
        // result is cast to the token string and handed to Intercom with the application.
        if (!it.q()) {
          Log.w(HomeActivity.TAG, "Fetching FCM registration token failed", it.getException());
        } else {
          String token = (String) it.getResult();
          new IntercomPushClient().sendTokenToIntercom(activity.getApplication(), token);
        }
        break;
      }
      case 2: {
        OnboardingViewModel viewModel = (OnboardingViewModel) target;
        // currentPage is read before and after the remote-config-loaded call; a reload happens
        // only if both reads are non-null and the second is remote-config dependent, and it is the
        // first read that gets reloaded.
        OnboardingPage page = viewModel.currentPage.d();
        if (page != null) {
          viewModel.getRemoteConfigLoaded().j(Boolean.TRUE);
          OnboardingPage latest = viewModel.currentPage.d();
          if (latest != null && latest.isRemoteConfigDependent()) {
            viewModel.reloadPage(page);
          }
        }
        break;
      }
      default: {
        // Reached with kind 3; the flag is refreshed from remoteConfig with the celebrity-reviews
        // upsell key every time this handler completes.
        SubscriptionViewModel viewModel = (SubscriptionViewModel) target;
        viewModel.showCelebrityReviews.j(
            viewModel.remoteConfig.b("android_should_show_celebrity_reviews_on_upsell"));
      }
    }
  }

  /**
   * Each overload sets kind to match its target type, so every cast in onComplete agrees with the
   * object stored.
   */
  public TaskCompleteHandler(final FirebaseRemoteConfig target) {
    this.kind = 0;
    this.target = target;
  }

  public TaskCompleteHandler(final HomeActivity target) {
    this.kind = 1;
    this.target = target;
  }

  public TaskCompleteHandler(final OnboardingViewModel target) {
    this.kind = 2;
    this.target = target;
  }

  public TaskCompleteHandler(final SubscriptionViewModel target) {
    this.kind = 3;
    this.target = target;
  }
}
