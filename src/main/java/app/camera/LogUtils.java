package app.camera;

import android.util.Log;

import java.util.Map;

/**
 * Utility class for appending to a message and logging it.
 */
public final class LogUtils {

    /**
     * Appends a log message to the provided StringBuilder and logs it with the specified tag.
     *
     * @param builder The StringBuilder to which the message will be appended.
     * @param prefix  The prefix to add before the log message.
     * @param map     The map to be rendered in the log message.
     * @param delimiter The delimiter to add after the map.
     * @param tag     The log tag to use for the log message.
     */
    public static void appendAndLog(StringBuilder builder, String prefix, Map map, char delimiter, String tag) {
        // The builder is changed in place: its existing text, then prefix, the map's toString and
        // the delimiter, e.g. "ab", "p", {k=v} and ' ' give "abp{k=v} ".
        builder.append(prefix).append(map).append(delimiter);
        Log.d(tag, builder.toString());
    }
}
