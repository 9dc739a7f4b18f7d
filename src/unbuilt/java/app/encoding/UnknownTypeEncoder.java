/*
 * Last-resort ObjectEncoder that writes nothing and throws EncodingException naming the value's
 * canonical class name.
 */
package app.encoding;

import com.google.firebase.encoders.EncodingException;
import encoding.ObjectEncoder;

public final class UnknownTypeEncoder implements ObjectEncoder {
    public static final UnknownTypeEncoder INSTANCE = new UnknownTypeEncoder();

    @Override // encoding.ObjectEncoder
    public final void encode(Object obj, Object obj2) {
        com.google.firebase.encoders.b_2 context = (com.google.firebase.encoders.b_2) obj2;
        // reading the field initialises EncoderDefaults
        int defaults = EncoderDefaults.value;
        // getCanonicalName returns null for anonymous and local classes, and String.valueOf turns
        // that null into the text null.
        String strValueOf = String.valueOf(obj.getClass().getCanonicalName());
        throw new EncodingException(strValueOf.length() != 0 ? "Couldn't find encoder for type ".concat(strValueOf) : new String("Couldn't find encoder for type "));
    }
}
