/*
 * Transformer that returns its input cast to a byte array, so already encoded payload bytes pass
 * through unchanged.
 */
package app.encoding;

public final class ByteArrayTransform2 implements com.google.android.datatransport.Transformer {
    public static final ByteArrayTransform2 INSTANCE = new ByteArrayTransform2();

    @Override // com.google.android.datatransport.Transformer
    public final java.lang.Object apply(Object o) {
        return (byte[]) o;
    }
}
