/*
 * Singleton protobuf object encoder for ExtraData with a single field. Its static block builds tag
 * 1 and passes it with a new map straight to ProtoFieldAdder.addField, with no addThenNext step.
 */
package app.encoding;

import java.io.IOException;
import java.util.HashMap;

import encoding.ObjectEncoder;
import util.TagBuilder;

public final class ExtraDataEncoder implements ObjectEncoder {
    public static final ExtraDataEncoder INSTANCE = new ExtraDataEncoder();

    // Builds the protobuf field tag 1.
    static
    {
        TagBuilder __protoFieldBuilder = new TagBuilder(4);
        __protoFieldBuilder.tag = 1;
        ProtobufTag __protoTag = __protoFieldBuilder.build();
        HashMap __protoFields = new HashMap<>();
        ProtoFieldAdder.addField(__protoTag, __protoFields, __protoTag, __protoFields);
    }

    @Override
    public final void a(Object value, Object input) throws IOException {
        // A value that is not ExtraData makes this cast throw ClassCastException.
        ExtraData data = (ExtraData) value;
        com.google.firebase.encoders.b_2 context = (com.google.firebase.encoders.b_2) input;
        throw null;
    }
}
