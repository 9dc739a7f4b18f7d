/*
 * Singleton encoder for LogEventBatch values. During class initialization, after INSTANCE is set,
 * the static block builds Protobuf tags 1 through 5 as a chain. Each step builds a tag, pairs it
 * with a new map and passes both to ChainedFieldDescriptor, whose returned builder carries the
 * next tag number.
 */
package app.encoding;

import java.io.IOException;
import java.util.HashMap;

import codec.ValueEncoder;
import proto.ProtobufTagBuilder;

public final class LogEventBatchEncoder implements ValueEncoder {
    public static final LogEventBatchEncoder INSTANCE = new LogEventBatchEncoder();

    static {
        // Builds the Protobuf tags 1 to 5 for the encoded fields.
        ProtobufTagBuilder builder1 = new ProtobufTagBuilder(4);
        builder1.tag = 1;
        ProtobufTag tag1 = builder1.build();
        HashMap map1 = new HashMap<>();
        // The builder returned here receives tag 2. Each later step repeats this pattern with the
        // previous tag.
        ProtobufTagBuilder builder2 = ChainedFieldDescriptor.describe(tag1, map1, tag1, map1, 4);
        builder2.tag = 2;
        ProtobufTag tag2 = builder2.build();
        HashMap map2 = new HashMap<>();
        ProtobufTagBuilder builder3 = ChainedFieldDescriptor.describe(tag2, map2, tag2, map2, 4);
        builder3.tag = 3;
        ProtobufTag tag3 = builder3.build();
        HashMap map3 = new HashMap<>();
        ProtobufTagBuilder builder4 = ChainedFieldDescriptor.describe(tag3, map3, tag3, map3, 4);
        builder4.tag = 4;
        ProtobufTag tag4 = builder4.build();
        HashMap map4 = new HashMap<>();
        // Tag 4 feeds the last chained step, which produces the builder for tag 5.
        ProtobufTagBuilder builder5 = ChainedFieldDescriptor.describe(tag4, map4, tag4, map4, 4);
        builder5.tag = 5;
        ProtobufTag tag5 = builder5.build();
        HashMap map5 = new HashMap<>();
        // LastFieldDescriptor closes the chain with tag 5. Its result is not kept.
        LastFieldDescriptor.describe(tag5, map5, tag5, map5);
    }

    @Override
    public final void encode(Object value, Object output) throws IOException {
        // value must be a LogEventBatch and output a b_2, or these casts throw ClassCastException.
        LogEventBatch logEventBatch = (LogEventBatch) value;
        com.google.firebase.encoders.b_2 context = (com.google.firebase.encoders.b_2) output;
        throw null;
    }
}
