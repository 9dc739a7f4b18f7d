/*
 * Multimap base that creates its asMap and keySet views on first use and caches them. Both views
 * wrap the backing map of the CollectionMultimap this instance must be, and equals, hashCode and
 * toString all derive from the asMap view.
 */
package app.codec;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public abstract class AbstractMultimap<K, V> implements Multimap<K, V> {
  public transient Set<K> keySetCache;

  public transient Map<K, Collection<V>> asMapCache;

  @Override
  public final boolean equals(Object paramObject) { return (paramObject == this) ? true : ((paramObject instanceof Multimap) ? asMap().equals(((Multimap)paramObject)
        .asMap()) : false); }

  @Override
  public final Map<K, Collection<V>> asMap() {
    Map<K, Collection<V>> map = this.asMapCache;
    if (map == null) {
      Map map1;
      CollectionMultimap collectionMultimap = (CollectionMultimap)this;
      this.asMapCache = map1 = new LibraryRepository(collectionMultimap, collectionMultimap.map);
      return map1;
    } 
    return map;
  }

  @Override
  public final int hashCode() { return asMap().hashCode(); }

  @Override
  public final Set<K> keySet() {
    Set<K> set = this.keySetCache;
    if (set == null) {
      Set set1;
      CollectionMultimap collectionMultimap = (CollectionMultimap)this;
      this.keySetCache = set1 = new LibraryItemPredicate(collectionMultimap, collectionMultimap.map);
      return set1;
    } 
    return set;
  }

  /**
   * Prints the submap held by the LibraryRepository view rather than the view object.
   */
  @Override
  public final String toString() { return ((LibraryRepository)asMap()).submap.toString(); }

}
