/*
 * Checks that the first tag is non-null, then stores the second tag in the given map under the
 * ProtobufTag.class key.
 */
package app.encoding;

import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

public final class EncoderRegistry {
    public static void registerEncoder(ProtobufTag protobufTag, HashMap map, ProtobufTag protobufTag2, HashMap map2) {
        Objects.requireNonNull(protobufTag);
        // This is the same key that ProtobufDataEncoder uses to read a field's tag from a
        // descriptor's properties.
        map.put(ProtobufTag.class, protobufTag2);
        Collections.unmodifiableMap(new HashMap<>(map2));
    }
}
