/*
 * Set view of a map's keys whose contains, isEmpty and size read the backing map directly, so they
 * follow later changes to the map.
 */
package app.codec;

import java.util.Map;
import java.util.Objects;

public class MapKeySet<K, V> extends KeySetBase<K> {
    public final Map<K, V> map;

    public MapKeySet(Map<K, V> map) {
        this.map = Objects.requireNonNull(map);
    }

    @Override
    public final boolean contains(Object o) {
        return this.map.containsKey(o);
    }

    @Override
    public final boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public final int size() {
        return this.map.size();
    }

}
