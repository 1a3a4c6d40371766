// Stands in for the IAIK-JCE ASN.1 object: a view of a BouncyCastle ASN1Primitive.
package iaik.asn1;

import java.io.IOException;
import java.text.ParseException;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Null;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.util.ASN1Dump;

public abstract class ASN1Object {

    ASN1Primitive primitive;

    ASN1Object(ASN1Primitive primitive) {
        this.primitive = primitive;
    }

    /** Wraps a BouncyCastle object; OIDs and OCTET STRINGs get their own classes. */
    public static ASN1Object fromBC(ASN1Encodable encodable) {
        ASN1Primitive p = encodable.toASN1Primitive();
        if (p instanceof ASN1ObjectIdentifier) {
            return new ObjectID(((ASN1ObjectIdentifier) p).getId());
        }
        if (p instanceof ASN1OctetString) {
            return new OCTET_STRING(((ASN1OctetString) p).getOctets());
        }
        return new ASN1Object(p) { };
    }

    public ASN1Primitive toBC() {
        return primitive;
    }

    public ASN1Object getComponentAt(int index) throws CodingException {
        try {
            if (primitive instanceof ASN1Sequence) {
                return fromBC(((ASN1Sequence) primitive).getObjectAt(index));
            }
            if (primitive instanceof ASN1Set) {
                return fromBC(((ASN1Set) primitive).getObjectAt(index));
            }
        } catch (IndexOutOfBoundsException e) {
            throw new CodingException("No component at " + index);
        }
        if (primitive instanceof ASN1TaggedObject && index == 0) {
            return fromBC(((ASN1TaggedObject) primitive).getBaseObject());
        }
        throw new CodingException("No component at " + index + " in " + primitive.getClass().getSimpleName());
    }

    public int countComponents() {
        if (primitive instanceof ASN1Sequence) {
            return ((ASN1Sequence) primitive).size();
        }
        if (primitive instanceof ASN1Set) {
            return ((ASN1Set) primitive).size();
        }
        return primitive instanceof ASN1TaggedObject ? 1 : 0;
    }

    /** byte[] for OCTET/BIT STRING, dotted String for an OID, String, BigInteger, Boolean, Date; null for NULL. */
    public Object getValue() {
        ASN1Primitive p = primitive;
        try {
            if (p instanceof ASN1OctetString) return ((ASN1OctetString) p).getOctets();
            if (p instanceof ASN1BitString) return ((ASN1BitString) p).getBytes();
            if (p instanceof ASN1ObjectIdentifier) return ((ASN1ObjectIdentifier) p).getId();
            if (p instanceof ASN1String) return ((ASN1String) p).getString();
            if (p instanceof ASN1Integer) return ((ASN1Integer) p).getValue();
            if (p instanceof ASN1Enumerated) return ((ASN1Enumerated) p).getValue();
            if (p instanceof ASN1Boolean) return ((ASN1Boolean) p).isTrue();
            if (p instanceof ASN1UTCTime) return ((ASN1UTCTime) p).getAdjustedDate();
            if (p instanceof ASN1GeneralizedTime) return ((ASN1GeneralizedTime) p).getDate();
            if (p instanceof ASN1Null) return null;
            if (p instanceof ASN1TaggedObject) return fromBC(((ASN1TaggedObject) p).getBaseObject()).getValue();
        } catch (ParseException e) {
            return null;
        }
        return this;
    }

    /**
     * Only OCTET STRING and NULL are recognised here, so any other ASN type gives false, whereas
     * IAIK-JCE's isA tests the object's actual type for every universal type.
     */
    public boolean isA(ASN type) {
        ASN1Primitive p = primitive;
        switch (type.tag) {
            case 4: return p instanceof ASN1OctetString;
            case 5: return p instanceof ASN1Null;
            default: return false;
        }
    }

    byte[] encode() throws IOException {
        return primitive.getEncoded(ASN1Encoding.DER);
    }

    @Override
    public String toString() {
        return ASN1Dump.dumpAsString(primitive, true);
    }
}
