// Stands in for the IAIK-JCE ASN.1 OBJECT IDENTIFIER (BouncyCastle ASN1ObjectIdentifier); equal by OID.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class ObjectID extends ASN1Object {

    private final String name;

    public ObjectID(String oid) {
        this(oid, null, null, false);
    }

    /** The name is only kept for getName(); the short name and the register flag are not used. */
    public ObjectID(String oid, String name, String shortName, boolean register) {
        super(new ASN1ObjectIdentifier(oid));
        this.name = name;
    }

    public String getID() {
        return ((ASN1ObjectIdentifier) primitive).getId();
    }

    /** The name given to the constructor, else the dotted OID. */
    public String getName() {
        return name != null ? name : getID();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ObjectID && ((ObjectID) o).getID().equals(getID());
    }

    @Override
    public int hashCode() {
        return getID().hashCode();
    }

    @Override
    public String toString() {
        return getName();
    }
}
