/*
 * A second shared Transformer instance that returns its argument unchanged once it passes the
 * byte[] cast.
 */
package app.codec;

import com.google.android.datatransport.Transformer;

public final class ByteArrayIdentityB implements Transformer {
  public static final ByteArrayIdentityB INSTANCE = new ByteArrayIdentityB();

  @Override
  public final Object apply(Object o) {
    return (byte[]) o;
  }

}
