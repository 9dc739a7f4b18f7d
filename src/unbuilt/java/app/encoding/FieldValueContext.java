package app.encoding;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;

import encoding.FieldDescriptor;

/**
 * Value encoder context that writes exactly one value for the current field to the protocol
 * buffer writer.
 */
public final class FieldValueContext implements com.google.firebase.encoders.c_2 {

    /** The protocol buffer writer all the values will be written to. */
    public final ProtobufDataEncoder writer;
    /**
     * Must be set before a value is written, since every write targets this field.
     */
    public FieldDescriptor fieldDescriptor;
    /**
     * This indicates whether the value was already set, as there can only be one value set per
     * encoder.
     */
    public boolean hasValue = false;

    public boolean inline = false;

    public FieldValueContext(ProtobufDataEncoder writer) {
        this.writer = writer;
    }

    @Override
    public final com.google.firebase.encoders.c_2 b(String value) throws IOException {
        if (this.hasValue) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        this.hasValue = true;
        writer.encodeInternal(this.fieldDescriptor, value, inline);
        return this;
    }

    @Override
    public final com.google.firebase.encoders.c_2 c(boolean value) throws IOException {
        if (this.hasValue) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }

        this.hasValue = true;
        // A boolean is written as int32 1 for true and 0 for false.
        writer.encodeInt32(this.fieldDescriptor, value ? 1 : 0, inline);
        return this;
    }
}
