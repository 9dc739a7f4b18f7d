/*
 * Singleton encoder for AppData values. Static fields initialize in source order, so INSTANCE
 * exists before this block builds the Protobuf tags. Tag 1 comes from a fresh builder. The
 * ChainedFieldDescriptor call returns the builder that becomes tag 2. LastFieldDescriptor then
 * ends the chain.
 */
package app.encoding;

import java.io.IOException;
import java.util.HashMap;

import codec.ValueEncoder;
import proto.ProtobufTagBuilder;

public final class AppDataEncoder implements ValueEncoder {
    public static final AppDataEncoder INSTANCE = new AppDataEncoder();

    static {
        // Builds the Protobuf tags 1 and 2 for the encoded fields.
        ProtobufTagBuilder builder1 = new ProtobufTagBuilder(4);
        builder1.tag = 1;
        ProtobufTag tag1 = builder1.build();
        HashMap map1 = new HashMap<>();
        ProtobufTagBuilder builder2 = ChainedFieldDescriptor.describe(tag1, map1, tag1, map1, 4);
        builder2.tag = 2;
        ProtobufTag tag2 = builder2.build();
        HashMap map2 = new HashMap<>();
        LastFieldDescriptor.describe(tag2, map2, tag2, map2);
    }

    @Override
    public final void encode(Object value, Object output) throws IOException {
        // value must be an AppData and output a b_2, or these casts throw ClassCastException.
        AppData appData = (AppData) value;
        com.google.firebase.encoders.b_2 context = (com.google.firebase.encoders.b_2) output;
        throw null;
    }
}
