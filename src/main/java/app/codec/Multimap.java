/*
 * Contract for maps holding several values per key, with grouped map and key views.
 */
package app.codec;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface Multimap<K, V> {
  boolean put(K key, V value);

  Map<K, Collection<V>> asMap();

  Set<K> keySet();
}
