/*
 * Singleton ObjectEncoder for ProtoMessage8 whose class initialiser builds tag 1. It hands that
 * tag and an empty map to ProtoFieldBuilder.create to build tag 2, which then goes to
 * EncoderRegistry.registerEncoder.
 */
package app.encoding;

import encoding.ObjectEncoder;

import java.io.IOException;
import java.util.HashMap;

public final class ProtoEncoder8 implements ObjectEncoder {
    public static final ProtoEncoder8 INSTANCE = new ProtoEncoder8();

    static {
        common.TagBuilder builder = new common.TagBuilder(4);
        builder.tag = 1;
        ProtobufTag protobufTagO = builder.build();
        HashMap map = new HashMap();
        common.TagBuilder builder2 = ProtoFieldBuilder.create(protobufTagO, map, protobufTagO, map, 4);
        builder2.tag = 2;
        ProtobufTag protobufTagO2 = builder2.build();
        HashMap map2 = new HashMap();
        EncoderRegistry.registerEncoder(protobufTagO2, map2, protobufTagO2, map2);
    }

    @Override // encoding.ObjectEncoder
    public final void encode(Object obj, Object obj2) throws IOException {
        // Other message or context types make these casts throw ClassCastException.
        ProtoMessage8 protoMessage8 = (ProtoMessage8) obj;
        com.google.firebase.encoders.b_2 context = (com.google.firebase.encoders.b_2) obj2;
        throw null;
    }
}
