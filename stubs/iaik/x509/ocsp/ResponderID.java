// Stands in for the IAIK-JCE OCSP ResponderID (RFC 6960): byName as an RFC 2253 Name, byKey as a
// Name holding the Base64 of the key hash.
package iaik.x509.ocsp;

import java.io.IOException;
import java.util.Base64;

import iaik.asn1.structures.Name;
import org.bouncycastle.asn1.ASN1Encoding;

public class ResponderID {

    private final org.bouncycastle.asn1.ocsp.ResponderID id;

    ResponderID(org.bouncycastle.asn1.ocsp.ResponderID id) {
        this.id = id;
    }

    public Name getName() {
        if (id.getName() == null) {
            return new Name(Base64.getEncoder().encodeToString(id.getKeyHash()));
        }
        try {
            return new Name(id.getName().getEncoded(ASN1Encoding.DER));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
