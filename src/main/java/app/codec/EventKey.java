/*
 * Final class with its own equals and hashCode; LogEventEncoder casts its input to this type.
 */
package app.codec;

public final class EventKey {
  @Override
  public final boolean equals(Object o) {
    throw null;
  }

  @Override
  public final int hashCode() {
    throw null;
  }

}
