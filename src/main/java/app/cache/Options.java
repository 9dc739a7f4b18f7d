/*
 * Holds option values keyed by Option and serves as a cache key. Equality and hash come from the
 * value map, and updateDiskCacheKey feeds each entry into a digest through its option's updater.
 */
package app.cache;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

import com.bumptech.glide.util.CachedHashCodeArrayMap;

/**
 * Stores {@link Option} values.
 *
 * <p>Use the {@link Option#memory(String, Object)} method to create new options.
 */
public final class Options implements Key {
  public final ArrayMap<Option<?>, Object> values = new CachedHashCodeArrayMap<>();

  @SuppressWarnings("unchecked")
  public <T> T get(Option<T> option) {
    // An option stored with a null value returns null; only an option absent from the map falls
    // back to its default.
    return values.indexOfKey(option) >= 0 ? (T) values.getOrDefault(option, null) : option.defaultValue;
  }

  public void putAll(Options other) {
    // Entries from other replace entries with equal keys, and Option equality compares key strings
    // only.
    values.putAll((SimpleArrayMap<Option<?>, Object>) other.values);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    for (int i = 0; i < values.size(); i++) {
      Option option = (Option) values.keyAt(i);
      Object value = values.valueAt(i);
      Option.CacheKeyUpdater updater = option.cacheKeyUpdater;
      // Each Option turns its key into bytes once and reuses them. Concurrent first calls only
      // compute the same bytes twice.
      if (option.cachedKeyBytes == null) {
        option.cachedKeyBytes = option.key.getBytes(Key.CHARSET);
      }
      // An option made with memory() gets the empty updater, so it changes nothing in the digest.
      updater.update(option.cachedKeyBytes, value, messageDigest);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Options) {
      Options other = (Options) o;
      return values.equals(other.values);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return values.hashCode();
  }

  @Override
  public String toString() {
    return "Options{" + "values=" +  values + '}';
  }
}
