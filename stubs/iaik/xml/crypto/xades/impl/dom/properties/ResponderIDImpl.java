// Stand-in for the XAdES toolkit's ResponderIDImpl: xades:ResponderID (ETSI TS 101 903 v1.3.2, 7.4.2),
// ByName or ByKey (base64 of the key hash).
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.ResponderID;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.Base64;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Holds either a name or a key hash. Marshalling writes ByName when a name is set and otherwise
 * ByKey in base64; reading fills both from whichever children are present.
 */
public class ResponderIDImpl extends XadesDOMStructure implements ResponderID {

    private String name_;

    private byte[] keyHash_;

    public ResponderIDImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public ResponderIDImpl(byte[] keyHash) {
        keyHash_ = keyHash;
    }

    public ResponderIDImpl(String name) {
        name_ = name;
    }

    public String getLocalName() {
        return "ResponderID";
    }

    public String toString() {
        return name_ != null ? name_ : Base64.getEncoder().encodeToString(keyHash_);
    }

    public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
        Node node = super.marshal(context, parent, nextSibling);
        appendText(context, node, name_ != null ? "ByName" : "ByKey", toString());
        return node;
    }

    protected void unmarshalElement(DOMCryptoContext context, Element element) throws MarshalException {
        super.unmarshalElement(context, element);
        name_ = childText(element, "ByName");
        String key = childText(element, "ByKey");
        keyHash_ = key != null ? Base64.getMimeDecoder().decode(key) : null;
    }
}
