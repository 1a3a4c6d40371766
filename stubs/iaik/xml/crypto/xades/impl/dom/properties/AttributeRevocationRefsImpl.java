// Stand-in for the XAdES toolkit's AttributeRevocationRefsImpl: xades:AttributeRevocationRefs (ETSI TS 101 903 v1.3.2); made only through the factory.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.AttributeRevocationRefs;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class AttributeRevocationRefsImpl extends CompleteRevocationRefsImpl implements AttributeRevocationRefs {

    public AttributeRevocationRefsImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(context, node);
    }

    public AttributeRevocationRefsImpl(List crlRefs, List ocspRefs, List otherRefs, String id) {
        super(crlRefs, ocspRefs, otherRefs, id);
    }

    public String getLocalName() {
        return "AttributeRevocationRefs";
    }
}
