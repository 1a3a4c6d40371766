// Stand-in for the XAdES toolkit's AttributeCertificateRefsImpl: xades:AttributeCertificateRefs (ETSI TS 101 903 v1.3.2); made only through the factory.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.AttributeCertificateRefs;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class AttributeCertificateRefsImpl extends CompleteCertificateRefsImpl implements AttributeCertificateRefs {

    public AttributeCertificateRefsImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(context, node);
    }

    public AttributeCertificateRefsImpl(List certRefs, String id) {
        super(certRefs, id);
    }

    public String getLocalName() {
        return "AttributeCertificateRefs";
    }
}
