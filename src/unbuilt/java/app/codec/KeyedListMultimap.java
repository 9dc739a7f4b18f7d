/*
 * Multimap that hands out each key's collection as a List view wrapping the stored collection.
 */
package app.codec;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;

public class KeyedListMultimap extends CollectionMultimap implements SampleStore {

  public KeyedListMultimap(Map map) {
    super(map);
  }

  @Override
  public final List getList(Object key) {
    // A missing key gets a fresh collection from createCollection, which is passed to the wrapper
    // and not stored by getList.
    Collection collection = (Collection) map.get(key);
    if (collection == null) {
      collection = createCollection();
    }
    return (List) wrapCollection(key, collection);
  }

  @Override
  public final Collection wrapCollection(Object k, Collection collection) {
    // RandomAccess lists get a DocumentMapper and other lists a WrappedList; a stored collection
    // that is not a List throws ClassCastException.
    if (collection instanceof RandomAccess) {
      return new DocumentMapper(this, k, (List) collection, null);
    } else {
      return new WrappedList(this, k, (List) collection, null);
    }
  }
}
