/*
 * Singleton ObjectEncoder for ProtoMessage7 whose class initialiser builds the longest chain here,
 * ProtobufTag values numbered 1 to 7. Each step sets the builder's tag and builds it. It then
 * passes that tag with a fresh empty HashMap to ProtoFieldBuilder.create, which returns the
 * builder for the next number, so the tags must be built in this order. Tag 7 goes to
 * EncoderRegistry.registerEncoder instead of another builder.
 */
package app.encoding;

import encoding.ObjectEncoder;

import java.io.IOException;
import java.util.HashMap;

public final class ProtoEncoder7 implements ObjectEncoder {
    public static final ProtoEncoder7 INSTANCE = new ProtoEncoder7();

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
        common.TagBuilder builder6 = ProtoFieldBuilder.create(protobufTagO5, map5, protobufTagO5, map5, 4);
        builder6.tag = 6;
        ProtobufTag protobufTagO6 = builder6.build();
        HashMap map6 = new HashMap();
        common.TagBuilder builder7 = ProtoFieldBuilder.create(protobufTagO6, map6, protobufTagO6, map6, 4);
        builder7.tag = 7;
        ProtobufTag protobufTagO7 = builder7.build();
        HashMap map7 = new HashMap();
        // Tag 7 and map7 are each passed twice; registerEncoder stores that tag in map7 under the
        // ProtobufTag.class key, the key encoders later read field numbers from.
        EncoderRegistry.registerEncoder(protobufTagO7, map7, protobufTagO7, map7);
    }

    @Override // encoding.ObjectEncoder
    public final void encode(Object obj, Object obj2) throws IOException {
        // Any other message type or context makes these casts throw ClassCastException.
        ProtoMessage7 protoMessage7 = (ProtoMessage7) obj;
        com.google.firebase.encoders.b_2 context = (com.google.firebase.encoders.b_2) obj2;
        throw null;
    }
}
