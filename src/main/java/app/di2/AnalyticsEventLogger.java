/*
 * Sends one Amplitude event named by PREFIX and starts the matching debug log line for the caller.
 */
package app.di2;

import com.amplitude.api.AmplitudeClient;

import java.util.Map;

import org.json.JSONObject;

public final class AnalyticsEventLogger {
    public static StringBuilder logEventAndBuild(
        final Map<String, ?> properties, final AmplitudeClient amplitude,
        final String PREFIX, final String EVENT_NAME, final String LOG_PREFIX) {
        // The properties map becomes the event's JSON payload; a null value in the map is handled
        // by JSONObject, not here.
        amplitude.logEvent(PREFIX, new JSONObject(properties));
        // The returned builder holds EVENT_NAME then LOG_PREFIX, ready for DebugLog.appendAndLog
        // to finish.
        return new StringBuilder().append(EVENT_NAME).append(LOG_PREFIX);
    }
}
