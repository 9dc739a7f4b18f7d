/*
 * Second field-less final type overriding both equals and hashCode.
 */
package app.codec;

public final class NullEqualsHolderB {
  @Override
  public final boolean equals(Object paramObject) { throw null; }

  @Override
  public final int hashCode() { throw null; }
}
