/*
 * Singleton ObjectEncoder for ProtoMessage5 whose class initialiser chains ProtobufTag values 1 to
 * 3. Each built tag and a fresh empty map go to ProtoFieldBuilder.create for the next builder, and
 * tag 3 ends in EncoderRegistry.registerEncoder.
 */
package app.encoding;

import encoding.ObjectEncoder;

import java.io.IOException;
import java.util.HashMap;

public final class ProtoEncoder5 implements ObjectEncoder {
    public static final ProtoEncoder5 INSTANCE = new ProtoEncoder5();

    static {
        common.TagBuilder builder = new common.TagBuilder(4);
        builder.tag = 1;
        ProtobufTag protobufTagO = builder.build();
        HashMap map = new HashMap();
        common.TagBuilder builder2 = ProtoFieldBuilder.create(protobufTagO, map, protobufTagO, map, 4);
        builder2.tag = 2;
        ProtobufTag protobufTagO2 = builder2.build();
        HashMap map2 = new HashMap();
        common.TagBuilder builder3 = ProtoFieldBuilder.create(protobufTagO2, map2, protobufTagO2, map2, 4);
        builder3.tag = 3;
        ProtobufTag protobufTagO3 = builder3.build();
        HashMap map3 = new HashMap();
        // Tag 3 is stored in map3 under the ProtobufTag.class key.
        EncoderRegistry.registerEncoder(protobufTagO3, map3, protobufTagO3, map3);
    }

    @Override // encoding.ObjectEncoder
    public final void encode(Object obj, Object obj2) throws IOException {
        // Other message or context types make these casts throw ClassCastException.
        ProtoMessage5 protoMessage5 = (ProtoMessage5) obj;
        com.google.firebase.encoders.b_2 context = (com.google.firebase.encoders.b_2) obj2;
        throw null;
    }
}
