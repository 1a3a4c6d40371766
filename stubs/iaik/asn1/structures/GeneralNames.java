// Stands in for the IAIK-JCE GeneralNames (RFC 5280) over BouncyCastle GeneralNames.
package iaik.asn1.structures;

import java.util.Enumeration;
import java.util.Vector;

public class GeneralNames {

    private final org.bouncycastle.asn1.x509.GeneralNames names;

    public GeneralNames(org.bouncycastle.asn1.x509.GeneralNames names) {
        this.names = names;
    }

    /** The names as GeneralName objects. */
    public Enumeration getNames() {
        Vector<GeneralName> result = new Vector<>();
        for (org.bouncycastle.asn1.x509.GeneralName n : names.getNames()) {
            result.add(new GeneralName(n));
        }
        return result.elements();
    }
}
