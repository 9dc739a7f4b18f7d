/*
 * Transformer that returns its input cast to a byte array, so already encoded payload bytes pass
 * through unchanged.
 */
package app.encoding;

public final class ByteArrayTransform1 implements com.google.android.datatransport.Transformer {
    public static final ByteArrayTransform1 INSTANCE = new ByteArrayTransform1();

    @Override // com.google.android.datatransport.Transformer
    public final java.lang.Object apply(Object o) {
        return (byte[]) o;
    }
}
