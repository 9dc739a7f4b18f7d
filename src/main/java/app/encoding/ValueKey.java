/*
 * A final key type that overrides both equals and hashCode, like IdentityKey.
 */
package app.encoding;

public final class ValueKey {
    @Override
    public final boolean equals(Object obj) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}
