// Stand-in for the XAdES toolkit's SigningCertificateImpl: xades:SigningCertificate (ETSI TS 101 903
// v1.3.2, 7.2.2), a list of xades:Cert.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.SigningCertificate;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class SigningCertificateImpl extends ListStructure implements SigningCertificate {

    public SigningCertificateImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public SigningCertificateImpl(List certIDs) {
        super(certIDs, null);
        if (items_.isEmpty()) {
            throw new IllegalArgumentException("Argument 'certIDs' must not be empty");
        }
    }

    public String getLocalName() {
        return "SigningCertificate";
    }
}
