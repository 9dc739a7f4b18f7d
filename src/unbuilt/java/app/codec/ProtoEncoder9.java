/*
 * Singleton ValueEncoder for Model9 values. When the class is initialized, its static block builds
 * FieldTags for tags 1 to 5, the longest chain among these encoders. Each of the first four tags
 * is passed with a new HashMap to DescriptorChain.next to get the next builder, and the fifth goes
 * to DescriptorEnd.finish.
 */
package app.codec;

import com.google.firebase.encoders.ObjectEncoderContext;

import encoding.ValueEncoder;
import proto.ProtobufBuilder;

import java.io.IOException;
import java.util.HashMap;

public final class ProtoEncoder9 implements ValueEncoder {
    /**
     * INSTANCE is assigned before the static block below runs, since static initializers run in
     * textual order.
     */
    public static final ProtoEncoder9 INSTANCE = new ProtoEncoder9();

    // Registers the protobuf field tags 1 to 5.
    static {
        // Each stage sets a tag on the builder that the previous DescriptorChain.next call
        // returned, builds a FieldTag, and pairs it with a new HashMap for the next call.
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
        ProtobufBuilder builder4 = DescriptorChain.next(tag3, map3, tag3, map3, 5);
        builder4.tag = 5;
        FieldTag tag4 = builder4.build();
        HashMap map4 = new HashMap<>();
        DescriptorEnd.finish(tag4, map4, tag4, map4);
    }

    @Override
    public final void encode(final Object objectToEncode, final Object context) throws IOException {
        Model9 model = (Model9) objectToEncode;
        ObjectEncoderContext encoderContext = (ObjectEncoderContext) context;
        throw null;
    }
}
