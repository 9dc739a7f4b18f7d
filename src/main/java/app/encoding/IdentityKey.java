/*
 * A final key type that overrides both equals and hashCode.
 */
package app.encoding;

public final class IdentityKey {
    @Override
    public final boolean equals(Object obj) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}
