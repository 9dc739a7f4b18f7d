/*
 * Encoder for BatchKey values, shared through INSTANCE. The static initializer builds four field
 * tags, 1 to 4, and pairs every tag with its own new HashMap. Each tag after the first comes from
 * the TagBuilder that FieldRegistrar.registerNext returns for the tag before it. Tag 4 goes to
 * LastFieldRegistrar.register. encode casts the value to BatchKey and the context to b_2.
 */
package app.encoding;

import app.common.TagBuilder;
import app.encoder.Encoder;
import java.io.IOException;
import java.util.HashMap;

public final class RequestEncoder2 implements Encoder {
    public static final RequestEncoder2 INSTANCE = new RequestEncoder2();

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
        LastFieldRegistrar.register(tag4, map4, tag4, map4);
    }

    @Override
    public final void encode(Object value, Object context) throws IOException {
        // The value must be a BatchKey; anything else throws ClassCastException here.
        BatchKey batchKey = (BatchKey) value;
        com.google.firebase.encoders.b_2 encoderContext = (com.google.firebase.encoders.b_2) context;
        throw null;
    }
}
