/*
 * Stateless class that overrides equals and hashCode, and is the model type that ProtoEncoder6
 * casts to.
 */
package app.codec;

public final class NullEquality {
    @Override
    public final boolean equals(final Object object) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }

}
