/*
 * Overrides equals and hashCode so that every call throws a NullPointerException.
 */
package app.encoding;

public final class EquatableStub1 {
    @java.lang.Override
    public final boolean equals(java.lang.Object obj) {
        throw null;
    }

    @java.lang.Override
    public final int hashCode() {
        throw null;
    }
}
