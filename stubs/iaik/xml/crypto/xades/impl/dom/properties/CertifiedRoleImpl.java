// Stand-in for the XAdES toolkit's CertifiedRoleImpl: xades:CertifiedRole (ETSI TS 101 903 v1.3.2, 7.2.8),
// base64 of an attribute certificate; made only through the factory.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.x509.attr.AttributeCertificate;
import iaik.xml.crypto.xades.CertifiedRole;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class CertifiedRoleImpl extends EncapsulatedPKIData implements CertifiedRole {

    public CertifiedRoleImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public CertifiedRoleImpl(AttributeCertificate certificate, String encoding, String id) {
        super(certificate.getEncoded(), id, encoding);
    }

    public String getLocalName() {
        return "CertifiedRole";
    }
}
