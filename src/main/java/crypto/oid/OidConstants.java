/*
 * Holds two ASN.1 object identifiers as interface fields, implicitly public, static and final.
 */
package crypto.oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface OidConstants {

    ASN1ObjectIdentifier oidOne = new ASN1ObjectIdentifier("0.4.0.127.0.15.1.1.13.0");
    ASN1ObjectIdentifier oidTwo =  new ASN1ObjectIdentifier("0.4.0.127.0.15.1.1.14.0");

}
