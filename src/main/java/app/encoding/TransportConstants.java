/*
 * Final class holding one public constant, DEFAULT_PRIORITY, whose value is zero.
 */
package app.encoding;

import java.util.HashMap;

public final class TransportConstants {

    public static final int DEFAULT_PRIORITY = 0;

    static
    {
        new HashMap<>();
    }
}
