/*
 * Encoder for ThreadData, shared through INSTANCE. Five field tags, 1 to 5, are built when the
 * class loads. After the first, each one comes from the TagBuilder that
 * FieldRegistrar.registerNext returns for the previous tag and a fresh HashMap, so each step needs
 * the one before it. Tag 5 goes to LastFieldRegistrar.register. encode casts the value to
 * ThreadData and the context to b_2.
 */
package app.encoding;

import app.common.TagBuilder;
import app.encoder.Encoder;
import java.io.IOException;
import java.util.HashMap;

public final class ThreadEncoder implements Encoder {
    public static final ThreadEncoder INSTANCE = new ThreadEncoder();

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
        TagBuilder builder4 = FieldRegistrar.registerNext(tag3, map3, tag3, map3, 4);
        builder4.tag = 4;
        FieldTag tag4 = builder4.build();
        HashMap map4 = new HashMap<>();
        // This is the last registerNext call; its builder is numbered 5 for the final tag.
        TagBuilder builder5 = FieldRegistrar.registerNext(tag4, map4, tag4, map4, 4);
        builder5.tag = 5;
        FieldTag tag5 = builder5.build();
        HashMap map5 = new HashMap<>();
        LastFieldRegistrar.register(tag5, map5, tag5, map5);
    }

    @Override
    public final void encode(Object value, Object context) throws IOException {
        ThreadData thread = (ThreadData) value;
        com.google.firebase.encoders.b_2 encoderContext = (com.google.firebase.encoders.b_2) context;
        throw null;
    }
}
