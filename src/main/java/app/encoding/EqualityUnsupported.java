/*
 * Value type whose equals and hashCode both throw, because throwing null raises a
 * NullPointerException.
 */
package app.encoding;

public final class EqualityUnsupported {
  @Override
  public boolean equals(Object obj) {
    throw null;
  }

  @Override
  public int hashCode() {
    throw null;
  }
}
