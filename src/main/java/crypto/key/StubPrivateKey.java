/*
 * Implements PrivateKey so that every method, equals and hashCode included, throws
 * NullPointerException via throw null, and no key data is ever returned.
 */
package crypto.key;

import java.security.PrivateKey;
import java.util.Objects;

public class StubPrivateKey implements PrivateKey {

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof StubPrivateKey){
            // This check always passes, since instanceof already excluded null.
            Objects.requireNonNull((StubPrivateKey)obj);
            throw null;
        }
        throw null;
    }

    @Override
    public int hashCode() {
        throw null;
    }

    @Override
    public String toString() {
        throw null;
    }

    @Override
    public String getAlgorithm() {
        throw null;
    }

    @Override
    public String getFormat() {
        throw null;
    }

    @Override
    public byte[] getEncoded() {
        throw null;
    }
}
