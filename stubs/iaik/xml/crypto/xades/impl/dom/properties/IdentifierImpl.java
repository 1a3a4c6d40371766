// Stand-in for the XAdES toolkit's IdentifierImpl: xades:Identifier (ETSI TS 101 903 v1.3.2, 7.1.2) with
// the optional Qualifier attribute (OIDAsURI, OIDAsURN).
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.Identifier;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Keeps the URI as text and writes Qualifier only when one is set; reading takes the qualifier
 * whose string matches the attribute and leaves it null when none matches.
 */
public class IdentifierImpl extends TextStructure implements Identifier {

    private Identifier.Qualifier qualifier_;

    public IdentifierImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public IdentifierImpl(Identifier.Qualifier qualifier, String uri) {
        super(uri);
        qualifier_ = qualifier;
    }

    public String getLocalName() {
        return "Identifier";
    }

    public String getURI() {
        return text_;
    }

    public Identifier.Qualifier getQualifier() {
        return qualifier_;
    }

    protected void marshalAttributes(DOMCryptoContext context, Element element) throws MarshalException {
        super.marshalAttributes(context, element);
        if (qualifier_ != null) {
            element.setAttributeNS(null, "Qualifier", qualifier_.toString());
        }
    }

    protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) throws MarshalException {
        super.unmarshalAttributes(attributes, context);
        Node q = attributes.getNamedItemNS(null, "Qualifier");
        Identifier.Qualifier[] all = Identifier.Qualifier.values();
        for (int i = 0; q != null && i < all.length; i++) {
            if (all[i].toString().equals(q.getNodeValue())) {
                qualifier_ = all[i];
            }
        }
    }
}
