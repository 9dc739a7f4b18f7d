/*
 * Singleton ValueEncoder whose input is cast to NullEquality. Its static block builds FieldTags
 * for tags 1 to 4 in order, and each tag is chained through DescriptorChain.next into the next
 * builder. The fourth tag, with its map, goes to DescriptorEnd.finish.
 */
package app.codec;

import com.google.firebase.encoders.ObjectEncoderContext;

import encoding.ValueEncoder;
import proto.ProtobufBuilder;

import java.io.IOException;
import java.util.HashMap;

public final class ProtoEncoder6 implements ValueEncoder {
    /**
     * INSTANCE is assigned before the static block runs, because static initializers execute in
     * textual order.
     */
    public static final ProtoEncoder6 INSTANCE = new ProtoEncoder6();

    // Registers the protobuf field tags 1 to 4.
    static {
        // Each stage builds a FieldTag and passes it with a new HashMap to DescriptorChain.next,
        // whose returned builder takes the following tag.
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
        ProtobufBuilder builder3 = DescriptorChain.next(tag2, map2, tag2, map2, 5);
        builder3.tag = 4;
        FieldTag tag3 = builder3.build();
        HashMap map3 = new HashMap<>();
        DescriptorEnd.finish(tag3, map3, tag3, map3);
    }

    @Override
    public final void encode(final Object objectToEncode, final Object context) throws IOException {
        NullEquality model = (NullEquality) objectToEncode;
        ObjectEncoderContext encoderContext = (ObjectEncoderContext) context;
        throw null;
    }

}
