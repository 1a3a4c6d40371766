// Stands in for the IAIK Microsoft encryption key preference attribute: only its type OID.
package iaik.smime.attributes;

import iaik.asn1.ObjectID;

public class MSOEEncryptionKeyPreference {

    public static final ObjectID oid = new ObjectID("1.3.6.1.4.1.311.16.4");
}
