// Stands in for the IAIK ESS content hints attribute (RFC 2634): only its type OID.
package iaik.smime.ess;

import iaik.asn1.ObjectID;

public class ContentHints {

    public static final ObjectID oid = new ObjectID("1.2.840.113549.1.9.16.2.4");
}
