package app.keys;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

/**
 * Signature that adds no data to the cache key.
 */
public final class EmptySignature implements Key {
    public static final EmptySignature INSTANCE = new EmptySignature();

    @Override
    public void updateDiskCacheKey(MessageDigest md) {
        // Do nothing.
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}
