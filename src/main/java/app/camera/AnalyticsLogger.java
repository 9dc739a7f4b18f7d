package app.camera;

import java.util.Map;

import org.json.JSONObject;

/**
 * Utility class for logging analytics events and building log messages.
 */
public final class AnalyticsLogger {

    /**
     * Logs an event to the analytics client and starts a builder with two appended strings.
     *
     * @param properties The properties associated with the event to be logged.
     * @param analyticsManager The analytics client.
     * @param eventName The name of the event to log.
     * @param logTag The first string to append.
     * @param logMessage The second string to append.
     * @return A StringBuilder containing both appended strings.
     */
    public static StringBuilder logEventAndAppend(Map properties,
                                                   com.amplitude.api.AmplitudeClient analyticsManager,
                                                   String eventName,
                                                   String logTag,
                                                   String logMessage) {
        // The event is sent first. The returned builder holds logTag then logMessage, e.g. "a" and
        // "b" give "ab", for LogUtils.appendAndLog to complete.
        analyticsManager.logEvent(eventName, new JSONObject(properties)); // Log event
        return new StringBuilder().append(logTag).append(logMessage);
    }
}
