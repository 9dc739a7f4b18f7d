/*
 * Singleton protobuf object encoder for ProtoEvent values, whose encoding method is named encode.
 * The static block builds tags 1, 2 and 3 in a chain. Each finished tag goes with a fresh map to
 * ProtoFieldBuilder.addThenNext, which returns the builder for the next number, and the last tag
 * is handed to ProtoFieldAdder.addField.
 */
package app.encoding;

import java.io.IOException;
import java.util.HashMap;

import encoding.ObjectEncoder;
import util.TagBuilder;

public final class ProtoEventEncoder implements ObjectEncoder {
    public static final ProtoEventEncoder INSTANCE = new ProtoEventEncoder();

    // Builds the protobuf field tags 1 to 3.
    static
    {
        TagBuilder __protoFieldBuilder = new TagBuilder(4);
        __protoFieldBuilder.tag = 1;
        ProtobufTag __protoTag = __protoFieldBuilder.build();
        HashMap __protoFields = new HashMap<>();
        // The builder returned here is the one the next tag number is set on, so the tags must be
        // built in this order.
        TagBuilder __protoFieldBuilder0 = ProtoFieldBuilder.addThenNext(__protoTag, __protoFields, __protoTag, __protoFields, 4);
        __protoFieldBuilder0.tag = 2;
        ProtobufTag __protoTag0 = __protoFieldBuilder0.build();
        HashMap __protoFields0 = new HashMap<>();
        TagBuilder __protoFieldBuilder1 = ProtoFieldBuilder.addThenNext(__protoTag0, __protoFields0, __protoTag0, __protoFields0, 4);
        __protoFieldBuilder1.tag = 3;
        ProtobufTag __protoTag1 = __protoFieldBuilder1.build();
        HashMap __protoFields1 = new HashMap<>();
        ProtoFieldAdder.addField(__protoTag1, __protoFields1, __protoTag1, __protoFields1);
    }

    @Override
    public final void encode(Object event, Object input) throws IOException {
        // Throws ClassCastException when the event is not a ProtoEvent.
        ProtoEvent value = (ProtoEvent) event;
        com.google.firebase.encoders.b_2 context = (com.google.firebase.encoders.b_2) input;
        throw null;
    }
}
