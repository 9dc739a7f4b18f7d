/*
 * Singleton ValueEncoder for Model12 values. Its static block builds a single FieldTag for tag 1
 * when the class is initialized.
 */
package app.codec;

import com.google.firebase.encoders.ObjectEncoderContext;

import encoding.ValueEncoder;
import proto.ProtobufBuilder;

import java.io.IOException;
import java.util.HashMap;

public final class ProtoEncoder12 implements ValueEncoder {
    public static final ProtoEncoder12 INSTANCE = new ProtoEncoder12();

    // Registers the protobuf field tag 1.
    static {
        ProtobufBuilder builder = new ProtobufBuilder(5);
        builder.tag = 1;
        FieldTag tag = builder.build();
        HashMap map = new HashMap<>();
        // With only one tag there is no chaining: the single FieldTag and its map go straight to
        // DescriptorEnd.finish.
        DescriptorEnd.finish(tag, map, tag, map);
    }

    @Override
    public final void encode(final Object objectToEncode, final Object context) throws IOException {
        Model12 model = (Model12) objectToEncode;
        ObjectEncoderContext encoderContext = (ObjectEncoderContext) context;
        throw null;
    }
}
