/*
 * Encoder for ResponseData, shared through INSTANCE. With only one field, the static initializer
 * passes that tag and a new HashMap straight to LastFieldRegistrar.register, so
 * FieldRegistrar.registerNext is not used here. encode casts the value to ResponseData and the
 * context to b_2.
 */
package app.encoding;

import app.common.TagBuilder;
import app.encoder.Encoder;
import java.io.IOException;
import java.util.HashMap;

public final class ResponseEncoder2 implements Encoder {
    public static final ResponseEncoder2 INSTANCE = new ResponseEncoder2();

    // Builds the single field tag, numbered 1.
    static {
        TagBuilder builder = new TagBuilder(4);
        builder.tag = 1;
        FieldTag tag1 = builder.build();
        HashMap map1 = new HashMap<>();
        LastFieldRegistrar.register(tag1, map1, tag1, map1);
    }

    @Override
    public final void encode(Object value, Object context) throws IOException {
        ResponseData response = (ResponseData) value;
        com.google.firebase.encoders.b_2 encoderContext = (com.google.firebase.encoders.b_2) context;
        throw null;
    }
}
