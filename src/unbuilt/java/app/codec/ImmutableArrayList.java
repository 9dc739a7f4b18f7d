/*
 * List view over a caller-supplied array and a length, where only slots 0 to size - 1 count as
 * elements. The constructor stores the array reference as given and does not copy it.
 */
package app.codec;

import java.util.Objects;

import checks.IndexChecks;

/**
 * Immutable list over the first {@code size} slots of an array.
 */
public final class ImmutableArrayList<E> extends ImmutableSequence<E> {

  public static final ImmutableSequence<Object> EMPTY = new ImmutableArrayList<>(new Object[0], 0);
  public final transient Object[] elements;

  public final transient int size;

  public ImmutableArrayList(Object[] elements, int size) {
    this.elements = elements;
    this.size = size;
  }

  /**
   * Copies exactly size elements starting at dst[dstOff] and returns that count; with size 3 and
   * dstOff 2, dst[2] to dst[4] are filled and 3 is returned.
   */
  @Override
  public final int copyInto(Object[] dst, int dstOff) {
    System.arraycopy(elements, 0, dst, dstOff, size);
    return size;
  }

  @Override
  public final Object[] backingArray() {
    return elements;
  }

  @Override
  public final int arrayEnd() {
    return size;
  }

  @Override
  public final int arrayStart() {
    return 0;
  }

  @Override
  public final int size() {
    return size;
  }

  @Override
  public final E get(int index) {
    // Indexes outside 0 to size - 1 are rejected before the read, and a null slot throws
    // NullPointerException instead of being returned.
    IndexChecks.checkElementIndex(index, size, "index");
    Object o = elements[index];
    Objects.requireNonNull(o);
    return (E) o;
  }
}
