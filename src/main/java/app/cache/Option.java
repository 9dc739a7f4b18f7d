package app.cache;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Objects;

/**
 * A named option with a default value and a {@link CacheKeyUpdater} that writes its value into
 * a {@link MessageDigest}.
 *
 * @param <T> The type of the option.
 * @see #memory(String, Object)
 */
public final class Option<T> {
  /**
   * Shared no-op updater. Options built with it write nothing into the disk cache key, so their
   * values only take part in equals and hashCode of Options.
   */
  public static final CacheKeyUpdater<Object> EMPTY_UPDATER =
      new CacheKeyUpdater<Object>() {
        @Override
        public void update(byte[] keyBytes, Object value, MessageDigest messageDigest) {}
      };

  public final String key;
  public final T defaultValue;
  public final CacheKeyUpdater<T> cacheKeyUpdater;
  // Lazily filled with the bytes of the key.
  public volatile byte[] cachedKeyBytes;

  /**
   * Returns an {@link Option} with the given name, default value, and the {@link
   * CacheKeyUpdater} that does nothing on update ({@link Option#EMPTY_UPDATER}).
   */
  @SuppressWarnings("unchecked")
  public static <T> Option<T> memory(String key, T defaultValue) {
    // The unchecked cast holds because EMPTY_UPDATER ignores its value, so it accepts any T.
    return new Option<>(key, defaultValue, (CacheKeyUpdater<T>) EMPTY_UPDATER);
  }

  public Option(
      String key,
      T defaultValue,
      CacheKeyUpdater<T> cacheKeyUpdater) {
    // Null and "" are both rejected. equals, hashCode and the cached key bytes rely on key being
    // non-null.
    if (TextUtils.isEmpty(key)) {
      throw new IllegalArgumentException("Must not be null or empty");
    }
    this.key = key;
    this.defaultValue = defaultValue;
    this.cacheKeyUpdater = Objects.requireNonNull(cacheKeyUpdater, "Argument must not be null");
  }

  /**
   * Equality uses the key alone. Two options with the same key but different defaults or updaters
   * are equal, and one replaces the other in Options.
   */
  @Override
  public boolean equals(Object o) {
    if (o instanceof Option) {
      Option<?> other = (Option<?>) o;
      return key.equals(other.key);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return key.hashCode();
  }

  @Override
  public String toString() {
    return "Option{" + "key='" + key + '\'' + '}';
  }

  /**
   * A callback interface that allows the value of an {@link Option} to update an existing {@link
   * MessageDigest}.
   *
   * @param <T> The type of the {@link Option} to use to update the {@link MessageDigest}.
   */
  public interface CacheKeyUpdater<T> {

    /**
     * Updates the {@link MessageDigest} with the given key and value.
     *
     * @param keyBytes The bytes specifically identifying this particular {@link Option}.
     * @param value The value the {@link Option} that will be used to update the {@link
     *     MessageDigest}.
     * @param messageDigest The {@link MessageDigest} to update.
     */
    void update(
        byte[] keyBytes, T value, MessageDigest messageDigest);
  }
}
