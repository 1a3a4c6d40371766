// Stands in for the IAIK-JCE GeneralName (RFC 5280): a directory name reads as an RFC 2253 Name,
// other forms as their string value (BouncyCastle GeneralName).
package iaik.asn1.structures;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1String;

public class GeneralName {

    private final org.bouncycastle.asn1.x509.GeneralName name;

    public GeneralName(org.bouncycastle.asn1.x509.GeneralName name) {
        this.name = name;
    }

    public Object getName() {
        if (name.getTagNo() == org.bouncycastle.asn1.x509.GeneralName.directoryName) {
            try {
                return new Name(name.getName().toASN1Primitive().getEncoded(ASN1Encoding.DER));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return name.getName() instanceof ASN1String ? ((ASN1String) name.getName()).getString() : name.getName().toString();
    }

    @Override
    public String toString() {
        return getName().toString();
    }
}
