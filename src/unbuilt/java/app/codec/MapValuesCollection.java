/*
 * Live view of a backing map's values: size, emptiness, containment, clear and iteration go
 * straight to the map, so the view reflects its current contents. The three removal methods first
 * try AbstractCollection's iterator-based versions. When the iterator rejects removal with
 * UnsupportedOperationException, they instead collect matching entries and remove them by key
 * through the map.
 */
package app.codec;

import base.ObjectUtil;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public final class MapValuesCollection<K, V> extends AbstractCollection<V> {
  public final Map<K, V> backingMap;

  public MapValuesCollection(Map<K, V> backingMap) { this.backingMap = backingMap; }

  @Override
  public final void clear() { this.backingMap.clear(); }

  @Override
  public final boolean contains(Object paramObject) { return this.backingMap.containsValue(paramObject); }

  @Override
  public final boolean isEmpty() { return this.backingMap.isEmpty(); }

  @Override
  public final Iterator<V> iterator() {
    Iterator<Map.Entry<K, V>> iterator = this.backingMap.entrySet().iterator();
    return new MapValuesIterator(iterator);
  }

  @Override
  public final boolean remove(Object o) {
    try {
      // AbstractCollection.remove deletes through the iterator; the catch handles iterators that
      // reject removal.
      return super.remove(o);
    } catch (UnsupportedOperationException e) {
      Iterator<Map.Entry<K, V>> iterator = this.backingMap.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry<K, V> next = iterator.next();
        // Only the first match in iteration order goes, so for {a=1, b=1} remove(1) drops one key;
        // returning right after map.remove keeps the now-stale iterator from advancing.
        if (ObjectUtil.equal(o, next.getValue())) {
          this.backingMap.remove(next.getKey());
          return true;
        }
      }
      return false;
    }
  }

  @Override
  public final boolean removeAll(Collection<?> paramCollection) {
    Objects.requireNonNull(paramCollection);
    try {
      return super.removeAll(paramCollection);
    } catch (UnsupportedOperationException unsupportedOperationException) {
      HashSet<Object> hashSet = new HashSet();
      Iterator<Map.Entry<K, V>> iterator = this.backingMap.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry<K, V> entry = iterator.next();
        if (paramCollection.contains(entry.getValue()))
          hashSet.add(entry.getKey());
      }
      // Keys are gathered first and removed in one keySet call, so the map is not changed during
      // the entry loop; for {a=1, b=2} removeAll([1]) removes a and returns true.
      return this.backingMap.keySet().removeAll(hashSet);
    }
  }

  @Override
  public final boolean retainAll(Collection<?> paramCollection) {
    Objects.requireNonNull(paramCollection);
    try {
      return super.retainAll(paramCollection);
    } catch (UnsupportedOperationException unsupportedOperationException) {
      HashSet<Object> hashSet = new HashSet();
      Iterator<Map.Entry<K, V>> iterator = this.backingMap.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry<K, V> entry = iterator.next();
        if (paramCollection.contains(entry.getValue())) {
          hashSet.add(entry.getKey());
        }
      }
      // Keeps only keys whose value is in the argument: for {a=1, b=2} retainAll([2]) removes a
      // and returns true.
      return this.backingMap.keySet().retainAll(hashSet);
    }
  }

  @Override
  public final int size() { return this.backingMap.size(); }
}
