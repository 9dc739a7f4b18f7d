/*
 * Static helper that returns the Amplitude client from AnalyticsManager.getInstance(), so callers
 * need not reach into AnalyticsManager themselves.
 */
package app.di2;

import app.analytics.AnalyticsManager;

import com.amplitude.api.AmplitudeClient;

import java.util.Map;

public final class AmplitudeProvider {
  public static AmplitudeClient provideAmplitude(
      final String EVENT_NAME, final String PREFIX, final Map<String, ?> properties,
      final String LOG_PREFIX) {
    return AnalyticsManager.getInstance();
  }
}
