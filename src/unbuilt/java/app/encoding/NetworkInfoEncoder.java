package app.encoding;

import java.io.IOException;
import java.util.HashMap;

import codec.ValueEncoder;
import encoding.ObjectEncoder;
import proto.ProtobufTagBuilder;

/**
 * Encoder for NetworkInfo values. Field tags 1 to 4 are built once, during class initialization.
 */
public final class NetworkInfoEncoder implements ValueEncoder, ObjectEncoder {
    /**
     * Shared instance; the class holds no state of its own.
     */
    public static final NetworkInfoEncoder INSTANCE = new NetworkInfoEncoder();

    static {
        // Builds the Protobuf tags 1 to 4 for the encoded fields.
        ProtobufTagBuilder builder1 = new ProtobufTagBuilder(4);
        builder1.tag = 1;
        ProtobufTag tag1 = builder1.build();
        HashMap map1 = new HashMap<>();
        // Each chained call takes the previous tag and its map and yields the builder for the next
        // tag. Adding a field means inserting another chained call before the closing one.
        ProtobufTagBuilder builder2 = ChainedFieldDescriptor.describe(tag1, map1, tag1, map1, 4);
        builder2.tag = 2;
        ProtobufTag tag2 = builder2.build();
        HashMap map2 = new HashMap<>();
        ProtobufTagBuilder builder3 = ChainedFieldDescriptor.describe(tag2, map2, tag2, map2, 4);
        builder3.tag = 3;
        ProtobufTag tag3 = builder3.build();
        HashMap map3 = new HashMap<>();
        ProtobufTagBuilder builder4 = ChainedFieldDescriptor.describe(tag3, map3, tag3, map3, 4);
        builder4.tag = 4;
        ProtobufTag tag4 = builder4.build();
        HashMap map4 = new HashMap<>();
        // This call closes the chain at tag 4, the last field.
        LastFieldDescriptor.describe(tag4, map4, tag4, map4);
    }

    @Override
    public final void encode(Object value, Object output) throws IOException {
        NetworkInfo networkInfo = (NetworkInfo) value;
        com.google.firebase.encoders.b_2 context = (com.google.firebase.encoders.b_2) output;
        throw null;
    }

    @Override
    public final void a(Object value, Object input) throws IOException {
        NetworkInfo info = (NetworkInfo) value;
        com.google.firebase.encoders.b_2 context = (com.google.firebase.encoders.b_2) input;
        throw null;
    }
}
