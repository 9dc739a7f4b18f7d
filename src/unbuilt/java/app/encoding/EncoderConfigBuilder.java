package app.encoding;

import java.util.HashMap;
import java.util.Map;

import app.encoding.EncoderRegistry;
import encoding.ObjectEncoder;
import encoding.ValueEncoder;

/**
 * Collects the object encoders registered for protobuf encoding. Registering an object encoder
 * drops any value encoder for the same class.
 */
public final class EncoderConfigBuilder implements EncoderRegistry {
    public static final int NO_FLAGS = 0;

    public final Map<Class<?>, ObjectEncoder<?>> objectEncoders = new HashMap<>();
    public final Map<Class<?>, ValueEncoder<?>> valueEncoders = new HashMap<>();
    public final ObjectEncoder<Object> fallbackEncoder = FallbackEncoder.INSTANCE;

    public EncoderConfigBuilder() {
    }

    @Override
    public final EncoderRegistry registerEncoder(Class clazz, ObjectEncoder encoder) {
        this.objectEncoders.put(clazz, encoder);
        this.valueEncoders.remove(clazz);
        return this;
    }
}
