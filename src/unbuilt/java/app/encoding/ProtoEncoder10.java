/*
 * Singleton ObjectEncoder for ProtoMessage10 whose class initialiser chains ProtobufTag values
 * numbered 1 to 5. Each tag is built, then handed with a new empty HashMap to
 * ProtoFieldBuilder.create to get the builder for the next number. Tag 5 ends the chain in
 * EncoderRegistry.registerEncoder.
 */
package app.encoding;

import encoding.ObjectEncoder;

import java.io.IOException;
import java.util.HashMap;

public final class ProtoEncoder10 implements ObjectEncoder {
    public static final ProtoEncoder10 INSTANCE = new ProtoEncoder10();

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
        common.TagBuilder builder5 = ProtoFieldBuilder.create(protobufTagO4, map4, protobufTagO4, map4, 4);
        builder5.tag = 5;
        ProtobufTag protobufTagO5 = builder5.build();
        HashMap map5 = new HashMap();
        // Tag 5 and map5 are each passed twice; registerEncoder stores that tag in map5 under the
        // ProtobufTag.class key.
        EncoderRegistry.registerEncoder(protobufTagO5, map5, protobufTagO5, map5);
    }

    @Override // encoding.ObjectEncoder
    public final void encode(Object obj, Object obj2) throws IOException {
        // Any other message type or context makes these casts throw ClassCastException.
        ProtoMessage10 protoMessage10 = (ProtoMessage10) obj;
        com.google.firebase.encoders.b_2 context = (com.google.firebase.encoders.b_2) obj2;
        throw null;
    }
}
