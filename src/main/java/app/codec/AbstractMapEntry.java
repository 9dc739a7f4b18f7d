/*
 * Gives Map.Entry subclasses final equals, hashCode and toString built only from getKey and
 * getValue, so any two entries with equal key and value are equal whatever their classes.
 */
package app.codec;

import com.google.common.base.Objects;

import java.util.Map;

public abstract class AbstractMapEntry<K, V> implements Map.Entry<K, V> {
  @Override
  public abstract K getKey();

  @Override
  public abstract V getValue();

  @Override
  public final boolean equals(Object object) {
    if (object instanceof Map.Entry) {
      Map.Entry entry = (Map.Entry)object;
      if (Objects.equal(getKey(), entry
          .getKey()) && 
        Objects.equal(getValue(), entry
          .getValue()))
        return true; 
    } 
    return false;
  }

  @Override
  public final int hashCode() {
    K k = getKey();
    V v = getValue();
    // Null parts hash as 0 and the two hashes are XORed, so a key hash of 5 and a value hash of 3
    // give 6.
    int i = (k == null) ? 0 : k.hashCode();
    int j = (v == null) ? 0 : v.hashCode();
    return i ^ j;
  }

  @Override
  public final String toString() {
    String key = String.valueOf(getKey());
    String value = String.valueOf(getValue());
    return new StringBuilder(key.length() + 1 + value.length()).append(key).append("=").append(value).toString();
  }
}
