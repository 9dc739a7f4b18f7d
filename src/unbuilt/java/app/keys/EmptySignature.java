package app.keys;

import java.security.MessageDigest;

import app.cache.CacheKeyUpdater;

/**
 * Signature that adds no data to the cache key.
 */
public final class EmptySignature implements CacheKeyUpdater {
    public static final EmptySignature INSTANCE = new EmptySignature();

    @Override
    public void updateDigest(MessageDigest md) {
        // Do nothing.
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}
