// Stands in for the IAIK S/MIME capabilities attribute (RFC 8551): only its type OID.
package iaik.smime.attributes;

import iaik.asn1.ObjectID;

public class SMIMECapabilities {

    public static final ObjectID oid = new ObjectID("1.2.840.113549.1.9.15");
}
