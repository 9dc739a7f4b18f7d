/*
 * Final class with its own equals and hashCode; ScreenEncoderE casts its input to it.
 */
package app.codec;

public final class EventKeyA {

  @Override
  public final boolean equals(Object obj) {
    throw null;
  }

  @Override
  public final int hashCode() {
    throw null;
  }

}
