// Stands in for the IAIK signature time-stamp token attribute (RFC 3161): only its type OID.
package iaik.smime.attributes;

import iaik.asn1.ObjectID;

public class SignatureTimeStampToken {

    public static final ObjectID oid = new ObjectID("1.2.840.113549.1.9.16.2.14");
}
