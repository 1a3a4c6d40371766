// Stands in for the IAIK ESS security label attribute (RFC 2634): only its type OID.
package iaik.smime.ess;

import iaik.asn1.ObjectID;

public class ESSSecurityLabel {

    public static final ObjectID oid = new ObjectID("1.2.840.113549.1.9.16.2.2");
}
