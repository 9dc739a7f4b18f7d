/*
 * Multimap backed by a new BackingMap whose value collections are ArrayLists created with initial
 * capacity 3.
 */
package app.codec;

import java.util.ArrayList;
import java.util.Collection;

public final class ArrayListMultimap<K, V> extends KeyedListMultimap<K, V> {
  public ArrayListMultimap() { super(new BackingMap<>()); }

  @Override
  public final Collection createCollection() { return new ArrayList<>(3); }

}
