/*
 * Singleton encoder for OsInfo values. Its static block runs once, after INSTANCE exists, and
 * builds only Protobuf tag 1.
 */
package app.encoding;

import java.io.IOException;
import java.util.HashMap;

import codec.ValueEncoder;
import proto.ProtobufTagBuilder;

public final class OsInfoEncoder implements ValueEncoder {
    public static final OsInfoEncoder INSTANCE = new OsInfoEncoder();

    static {
        // Builds the Protobuf tag 1 for the encoded field.
        ProtobufTagBuilder builder1 = new ProtobufTagBuilder(4);
        builder1.tag = 1;
        ProtobufTag tag1 = builder1.build();
        HashMap map1 = new HashMap<>();
        // As the only field, tag 1 is passed directly to LastFieldDescriptor with no chained call
        // before it.
        LastFieldDescriptor.describe(tag1, map1, tag1, map1);
    }

    @Override
    public final void encode(Object value, Object output) throws IOException {
        // Casts throw ClassCastException for any other argument types.
        OsInfo osInfo = (OsInfo) value;
        com.google.firebase.encoders.b_2 context = (com.google.firebase.encoders.b_2) output;
        throw null;
    }
}
