/*
 * Encoder for SpanData, shared through INSTANCE. Seven field tags, numbered 1 to 7, are built when
 * the class loads, and each depends on the one before. FieldRegistrar.registerNext takes the
 * latest tag with a new HashMap and returns the TagBuilder that is numbered and built into the
 * next tag. The seventh tag goes to LastFieldRegistrar.register, which returns no builder. encode
 * casts the value to SpanData and the context to b_2.
 */
package app.encoding;

import app.common.TagBuilder;
import app.encoder.Encoder;
import java.io.IOException;
import java.util.HashMap;

public final class SpanEncoder implements Encoder {
    public static final SpanEncoder INSTANCE = new SpanEncoder();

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
        TagBuilder builder5 = FieldRegistrar.registerNext(tag4, map4, tag4, map4, 4);
        builder5.tag = 5;
        FieldTag tag5 = builder5.build();
        HashMap map5 = new HashMap<>();
        TagBuilder builder6 = FieldRegistrar.registerNext(tag5, map5, tag5, map5, 4);
        builder6.tag = 6;
        FieldTag tag6 = builder6.build();
        HashMap map6 = new HashMap<>();
        // This is the sixth call in the chain; the builder it returns is numbered 7 and produces
        // the final tag.
        TagBuilder builder7 = FieldRegistrar.registerNext(tag6, map6, tag6, map6, 4);
        builder7.tag = 7;
        FieldTag tag7 = builder7.build();
        HashMap map7 = new HashMap<>();
        LastFieldRegistrar.register(tag7, map7, tag7, map7);
    }

    @Override
    public final void encode(Object value, Object context) throws IOException {
        SpanData span = (SpanData) value;
        com.google.firebase.encoders.b_2 encoderContext = (com.google.firebase.encoders.b_2) context;
        throw null;
    }
}
