/*
 * Final key class with no fields that overrides both equals and hashCode.
 */
package app.encoding;

public final class ClientKey {

    @Override
    public final boolean equals(Object obj) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }

}
