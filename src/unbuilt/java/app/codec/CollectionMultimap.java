/*
 * Abstract multimap that keeps each key's values in a collection made by createCollection and
 * counts all values in size. WrappedList changes that count through the static helpers.
 */
package app.codec;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public abstract class CollectionMultimap<K extends Object, V extends Object> extends AbstractMultimap<K, V> implements Serializable {
    public transient Map<K, Collection<V>> map;
    public transient int size;

    public CollectionMultimap(Map<K, Collection<V>> map) {
        // The backing map must start empty, or IllegalArgumentException is thrown, so that size
        // can begin at zero.
        if (!map.isEmpty()) {
            throw new IllegalArgumentException();
        }
        this.map = map;
    }

    public abstract Collection<V> createCollection();

    /**
     * Post-increment and post-decrement return the size before the change: 4 when size becomes 5.
     * The two sizeBy helpers return the new size instead.
     */
    public static int getAndIncrementSize(CollectionMultimap multimap) {
        return multimap.size++;
    }

    public static int getAndDecrementSize(CollectionMultimap multimap) {
        return multimap.size--;
    }

    public static int increaseSizeBy(CollectionMultimap multimap, int delta) {
        return multimap.size += delta;
    }

    public static int decreaseSizeBy(CollectionMultimap multimap, int delta) {
        return multimap.size -= delta;
    }

    @Override
    public final boolean put(K key, V value) {
        // A key's collection is stored only after its first add succeeds, so put never leaves an
        // empty collection in the map. Size grows by one for each value added.
        Collection<V> collection = this.map.get(key);
        if (collection == null) {
            collection = this.createCollection();
            if (((ArrayList) collection).add(value)) {
                size++;
                this.map.put(key, collection);
                return true;
            } else {
                throw new AssertionError("New Collection violated the Collection spec");
            }
        } else if (collection.add(value)) {
            size++;
            return true;
        } else {
            return false;
        }
    }

    public abstract Collection<V> wrapCollection(K key, Collection<V> collection);

}
