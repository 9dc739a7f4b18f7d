/*
 * Singleton ValueEncoder for Model3 values. Its static block builds FieldTags for tags 1 and 2,
 * chaining the first into the builder for the second and closing with DescriptorEnd.finish.
 */
package app.codec;

import com.google.firebase.encoders.ObjectEncoderContext;

import encoding.ValueEncoder;
import proto.ProtobufBuilder;

import java.io.IOException;
import java.util.HashMap;

public final class ProtoEncoder3 implements ValueEncoder {
    /**
     * INSTANCE is assigned before the static block runs, since static initializers run in textual
     * order.
     */
    public static final ProtoEncoder3 INSTANCE = new ProtoEncoder3();

    // Registers the protobuf field tags 1 to 2.
    static {
        ProtobufBuilder builder = new ProtobufBuilder(5);
        builder.tag = 1;
        FieldTag tag = builder.build();
        HashMap map = new HashMap<>();
        ProtobufBuilder builder1 = DescriptorChain.next(tag, map, tag, map, 5);
        builder1.tag = 2;
        FieldTag tag1 = builder1.build();
        HashMap map1 = new HashMap<>();
        DescriptorEnd.finish(tag1, map1, tag1, map1);
    }

    @Override
    public final void encode(final Object objectToEncode, final Object context) throws IOException {
        Model3 model = (Model3) objectToEncode;
        ObjectEncoderContext encoderContext = (ObjectEncoderContext) context;
        throw null;
    }
}
