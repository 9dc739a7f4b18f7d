/*
 * Finishes a debug log line started elsewhere and writes it to logcat.
 */
package app.di2;

import android.util.Log;

import java.util.Map;

public final class DebugLog {
    public static void appendAndLog(
        final StringBuilder builder, final String PREFIX, final Map<String, ?> properties,
        final char EVENT_SIFFIX, final String LOG_PREFIX) {
        // Appends to the caller's builder in place: PREFIX, the map's string form, then
        // EVENT_SIFFIX.
        builder.append(PREFIX);
        builder.append(properties);
        builder.append(EVENT_SIFFIX);

        // Logged at debug level with LOG_PREFIX as the tag.
        Log.d(LOG_PREFIX, builder.toString());
    }

}
