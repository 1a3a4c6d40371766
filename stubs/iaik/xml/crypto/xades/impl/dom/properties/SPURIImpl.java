// Stand-in for the XAdES toolkit's SPURIImpl: xades:SPURI (ETSI TS 101 903 v1.3.2, 7.2.3), the policy URI.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.SPURI;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class SPURIImpl extends TextStructure implements SPURI {

    public SPURIImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public SPURIImpl(String uri) {
        super(uri);
    }

    public String getLocalName() {
        return "SPURI";
    }
}
