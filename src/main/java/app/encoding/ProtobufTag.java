/*
 * Hand-built instance of the Firebase proto encoders' Protobuf annotation, holding a field tag and
 * an IntEncoding. annotationType reports ProtobufTag itself. Equality and hashing depend only on
 * these two members, so two instances with the same tag and equal encodings can be used
 * interchangeably as map keys.
 */
package app.encoding;

import com.google.firebase.encoders.proto.Protobuf.IntEncoding;

import java.lang.annotation.Annotation;

public final class ProtobufTag implements Annotation {
    public final int tag;
    public final IntEncoding intEncoding;
    
    public ProtobufTag(final int tag, final IntEncoding intEncoding) {
        this.tag = tag;
        this.intEncoding = intEncoding;
    }

    public Class<? extends Annotation> annotationType() {
        Class<ProtobufTag> _annotationType = ProtobufTag.class;
        return _annotationType;
    }

    @Override
    public boolean equals(final Object obj) {
        // The identity check comes first as a shortcut. Any other object is equal only if it is a
        // ProtobufTag with the same tag and an intEncoding that equals this one.
        if (this == obj) {
            return true;
        } else if (!(obj instanceof ProtobufTag)) {
            return false;
        } else if (this.tag != ((ProtobufTag) obj).tag) {
            return false;
        } else if (!this.intEncoding.equals(((ProtobufTag) obj).intEncoding)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Each member's hash is XORed with its own fixed constant, and the two results are added
        // with int wraparound. For tag 1, the first part is 0xde0d66 ^ 1 = 0xde0d67.
        int tagHashCode = 0xde0d66 ^ this.tag;
        int intEncodingHashCode = 0x79ad669e ^ this.intEncoding.hashCode();
        return tagHashCode + intEncodingHashCode;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The text names the Protobuf annotation type, not this class.
        sb.append("@com.google.firebase.encoders.proto.Protobuf(tag=");
        sb.append(this.tag);
        sb.append("intEncoding=");
        sb.append(this.intEncoding);
        sb.append(")");
        return sb.toString();
    }
}
