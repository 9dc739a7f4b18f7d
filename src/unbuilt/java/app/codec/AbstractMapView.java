/*
 * Map base that builds its entry-set and values views on first request and caches them in
 * transient fields, so later calls return the same objects; the values view reads through this
 * map.
 */
package app.codec;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public abstract class AbstractMapView<K, V> extends AbstractMap<K, V> {
  public transient Set<Map.Entry<K, V>> entrySetCache;

  public transient Collection<V> valuesCache;

  @Override
  public final Set<Map.Entry<K, V>> entrySet() {
    Set<Map.Entry<K, V>> set = this.entrySetCache;
    if (set == null) {
      Set set1;
      // The cast assumes this instance is a LibraryRepository; any other subclass gets a
      // ClassCastException here.
      LibraryRepository libraryRepository = (LibraryRepository)this;
      this.entrySetCache = set1 = new MapEntrySet(libraryRepository);
      return set1;
    } 
    return set;
  }

  @Override
  public final Collection<V> values() {
    Collection collection = this.valuesCache;
    if (collection == null) {
      MapValuesCollection mapValuesCollection = new MapValuesCollection(this);
      this.valuesCache = mapValuesCollection;
      return mapValuesCollection;
    } 
    return collection;
  }
}
