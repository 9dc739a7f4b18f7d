/*
 * Abstract ListIterator whose remove, set and add are final and throw
 * UnsupportedOperationException, so subclasses can only supply the traversal and index methods.
 */
package app.encoding;

import java.util.ListIterator;

// Base for list iterators that reject any modification.
public abstract class ReadOnlyListIterator<E> implements ListIterator<E> {
  @Override
  public final void remove() {
    throw new UnsupportedOperationException();
  }

  @Override
  @Deprecated
  public final void set(E obj) {
    throw new UnsupportedOperationException();
  }

  @Override
  @Deprecated
  public final void add(E obj) {
    throw new UnsupportedOperationException();
  }
}
