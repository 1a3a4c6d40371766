// Stands in for the IAIK signing-time attribute (RFC 5652): only its type OID.
package iaik.cms.attributes;

import iaik.asn1.ObjectID;

public class SigningTime {

    public static final ObjectID oid = new ObjectID("1.2.840.113549.1.9.5");
}
