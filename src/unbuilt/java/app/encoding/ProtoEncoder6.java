/*
 * Singleton ObjectEncoder for ProtoMessage6 whose class initialiser chains ProtobufTag values
 * numbered 1 to 4. Each tag is built, then passed with a new empty HashMap to
 * ProtoFieldBuilder.create for the next number's builder. Tag 4 ends the chain in
 * EncoderRegistry.registerEncoder.
 */
package app.encoding;

import encoding.ObjectEncoder;

import java.io.IOException;
import java.util.HashMap;

public final class ProtoEncoder6 implements ObjectEncoder {
    public static final ProtoEncoder6 INSTANCE = new ProtoEncoder6();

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
        common.TagBuilder builder4 = ProtoFieldBuilder.create(protobufTagO3, map3, protobufTagO3, map3, 4);
        builder4.tag = 4;
        ProtobufTag protobufTagO4 = builder4.build();
        HashMap map4 = new HashMap();
        // Tag 4 and map4 are each passed twice; the tag is stored in map4 under the
        // ProtobufTag.class key.
        EncoderRegistry.registerEncoder(protobufTagO4, map4, protobufTagO4, map4);
    }

    @Override // encoding.ObjectEncoder
    public final void encode(Object obj, Object obj2) throws IOException {
        // Other message or context types make these casts throw ClassCastException.
        ProtoMessage6 protoMessage6 = (ProtoMessage6) obj;
        com.google.firebase.encoders.b_2 context = (com.google.firebase.encoders.b_2) obj2;
        throw null;
    }
}
