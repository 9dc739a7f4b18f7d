/*
 * Wraps any non-null object as a Glide cache Key, so two ObjectKeys are equal and hash alike
 * exactly when their wrapped objects do.
 */
package app.keys;

import java.security.MessageDigest;
import java.util.Objects;

import com.bumptech.glide.load.Key;

public final class ObjectKey implements Key {
    public final Object key;

    public ObjectKey(Object key) {
        this.key = Objects.requireNonNull(key, "Argument must not be null");
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The disk key comes only from the bytes of key.toString() in the Key charset, so objects
        // with equal strings share a disk key.
        messageDigest.update(key.toString().getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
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
        return "ObjectKey{" +
                "object=" + key +
                '}';
    }
}
