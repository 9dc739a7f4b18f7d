package app.camera;

import java.util.Map;

/**
 * Utility class for creating a map with a single entry.
 */
public final class MapUtils {

    /**
     * Creates a map containing only a single key-value pair.
     *
     * @param key The key for the singleton entry.
     * @param value The value for the singleton entry.
     * @return A map containing only the specified key-value pair.
     */
    public static Map singletonMap(String key, String value) {
        // A new pair is created on every call; the map is built from that single pair.
        return kotlin.collections.MapsKt.mapOf(new kotlin.Pair<>(key, value));
    }
}
