/*
 * Encoder for FrameData, shared through INSTANCE. Its static initializer chains three field tags.
 * Tag 1 is built directly, then FieldRegistrar.registerNext takes tag 1 with a new map and returns
 * the builder for tag 2, and tag 3 is made the same way. Tag 3 is handed to
 * LastFieldRegistrar.register instead. encode first casts the value to FrameData and the context
 * to b_2.
 */
package app.encoding;

import app.common.TagBuilder;
import app.encoder.Encoder;
import java.io.IOException;
import java.util.HashMap;

public final class FrameEncoder implements Encoder {
    public static final FrameEncoder INSTANCE = new FrameEncoder();

    // Builds one field tag per encoded field, numbered from 1.
    static {
        TagBuilder builder = new TagBuilder(4);
        builder.tag = 1;
        FieldTag tag1 = builder.build();
        HashMap map1 = new HashMap<>();
        TagBuilder builder2 = FieldRegistrar.registerNext(tag1, map1, tag1, map1, 4);
        builder2.tag = 2;
        FieldTag tag2 = builder2.build();
        HashMap map2 = new HashMap<>();
        TagBuilder builder3 = FieldRegistrar.registerNext(tag2, map2, tag2, map2, 4);
        builder3.tag = 3;
        FieldTag tag3 = builder3.build();
        HashMap map3 = new HashMap<>();
        LastFieldRegistrar.register(tag3, map3, tag3, map3);
    }

    @Override
    public final void encode(Object value, Object context) throws IOException {
        FrameData frame = (FrameData) value;
        com.google.firebase.encoders.b_2 encoderContext = (com.google.firebase.encoders.b_2) context;
        throw null;
    }
}
