package app.encoding;

import java.io.IOException;
import java.util.HashMap;

import encoding.ObjectEncoder;
import util.TagBuilder;

public final class NetworkInfoEncoder implements ObjectEncoder {
    /**
     * Shared instance; the class holds no state of its own.
     */
    public static final NetworkInfoEncoder INSTANCE = new NetworkInfoEncoder();

    // Builds the protobuf field tags 1 to 4.
    static
    {
        // Tags 1 to 3 each go through addThenNext with a fresh map, which returns the builder for
        // the next tag. Tag 4 is the last field and goes to addField. Adding a field means
        // inserting another addThenNext before the final addField.
        TagBuilder __protoFieldBuilder = new TagBuilder(4);
        __protoFieldBuilder.tag = 1;
        ProtobufTag __protoTag = __protoFieldBuilder.build();
        HashMap __protoFields = new HashMap<>();
        TagBuilder __protoFieldBuilder0 = ProtoFieldBuilder.addThenNext(__protoTag, __protoFields, __protoTag, __protoFields, 4);
        __protoFieldBuilder0.tag = 2;
        ProtobufTag __protoTag0 = __protoFieldBuilder0.build();
        HashMap __protoFields0 = new HashMap<>();
        TagBuilder __protoFieldBuilder1 = ProtoFieldBuilder.addThenNext(__protoTag0, __protoFields0, __protoTag0, __protoFields0, 4);
        __protoFieldBuilder1.tag = 3;
        ProtobufTag __protoTag1 = __protoFieldBuilder1.build();
        HashMap __protoFields1 = new HashMap<>();
        TagBuilder __protoFieldBuilder2 = ProtoFieldBuilder.addThenNext(__protoTag1, __protoFields1, __protoTag1, __protoFields1, 4);
        __protoFieldBuilder2.tag = 4;
        ProtobufTag __protoTag2 = __protoFieldBuilder2.build();
        HashMap __protoFields2 = new HashMap<>();
        ProtoFieldAdder.addField(__protoTag2, __protoFields2, __protoTag2, __protoFields2);
    }

    @Override
    public final void a(Object value, Object input) throws IOException {
        NetworkInfo info = (NetworkInfo) value;
        com.google.firebase.encoders.b_2 context = (com.google.firebase.encoders.b_2) input;
        throw null;
    }
}
