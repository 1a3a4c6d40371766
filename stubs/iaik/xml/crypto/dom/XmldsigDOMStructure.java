// Stand-in for the IAIK XML security toolkit's base of the XML-DSig (ds:) structures; its static
// initializer registers the ds elements for DOMStructure.getInstance.
package iaik.xml.crypto.dom;

import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class XmldsigDOMStructure extends DOMStructure {

    public static final String DSIG_NS = "http://www.w3.org/2000/09/xmldsig#";

    static {
        String d = "iaik.xml.crypto.dsig.";
        String[][] map = {
            {"Signature", d + "XMLSignatureImpl"}, {"SignedInfo", d + "SignedInfoImpl"},
            {"CanonicalizationMethod", d + "CanonicalizationMethodImpl"},
            {"SignatureMethod", d + "SignatureMethodImpl"}, {"Reference", d + "ReferenceImpl"},
            {"Transform", d + "TransformImpl"}, {"DigestMethod", d + "DigestMethodImpl"},
            {"KeyInfo", d + "keyinfo.KeyInfoImpl"}, {"Object", d + "XMLObjectImpl"},
            {"Manifest", d + "ManifestImpl"}, {"SignatureProperties", d + "SignaturePropertiesImpl"},
            {"SignatureProperty", d + "SignaturePropertyImpl"}};
        for (String[] m : map) {
            register(DSIG_NS, m[0], m[1], false);
        }
    }

    protected XmldsigDOMStructure() {
    }

    protected XmldsigDOMStructure(Node node) {
        super(node);
    }

    public String getNamespace() {
        return DSIG_NS;
    }

    /** Creates a ds: child element, appends it to parent and declares ds on it when needed. */
    protected static Element appendDsElement(DOMCryptoContext context, Node parent, String local) {
        Element e = createElement(context, parent.getOwnerDocument(), DSIG_NS, local);
        parent.appendChild(e);
        declareNamespace(e);
        return e;
    }
}
