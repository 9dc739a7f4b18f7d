/*
 * Singleton ValueEncoder for Model7 values. Its static block builds FieldTags for tags 1, 2 and 3
 * as a chain, and passes the last one to DescriptorEnd.finish instead of DescriptorChain.next.
 */
package app.codec;

import com.google.firebase.encoders.ObjectEncoderContext;

import encoding.ValueEncoder;
import proto.ProtobufBuilder;

import java.io.IOException;
import java.util.HashMap;

public final class ProtoEncoder7 implements ValueEncoder {
    /**
     * INSTANCE is assigned before the static block below runs, since static initializers run in
     * textual order.
     */
    public static final ProtoEncoder7 INSTANCE = new ProtoEncoder7();

    // Registers the protobuf field tags 1 to 3.
    static {
        // Each stage sets a tag and builds it, and the FieldTag with a new HashMap goes to
        // DescriptorChain.next, whose returned builder carries the next tag.
        ProtobufBuilder builder = new ProtobufBuilder(5);
        builder.tag = 1;
        FieldTag tag = builder.build();
        HashMap map = new HashMap<>();
        ProtobufBuilder builder1 = DescriptorChain.next(tag, map, tag, map, 5);
        builder1.tag = 2;
        FieldTag tag1 = builder1.build();
        HashMap map1 = new HashMap<>();
        ProtobufBuilder builder2 = DescriptorChain.next(tag1, map1, tag1, map1, 5);
        builder2.tag = 3;
        FieldTag tag2 = builder2.build();
        HashMap map2 = new HashMap<>();
        DescriptorEnd.finish(tag2, map2, tag2, map2);
    }

    @Override
    public final void encode(final Object objectToEncode, final Object context) throws IOException {
        Model7 model = (Model7) objectToEncode;
        ObjectEncoderContext encoderContext = (ObjectEncoderContext) context;
        throw null;
    }
}
