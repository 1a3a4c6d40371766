// Stand-in for the IAIK XML security toolkit's ds:SignatureProperty structure.
package iaik.xml.crypto.dsig;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.SignatureProperty;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SignaturePropertyImpl extends ContentStructure implements SignatureProperty {

    protected String target_;

    public SignaturePropertyImpl(List content, String id, String target) {
        super(content, XMLStructure.class, "content", false, id);
        if (target == null) {
            throw new NullPointerException("Argument 'target' must not be null.");
        }
        target_ = target;
    }

    public SignaturePropertyImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(context, node, null);
    }

    protected void unmarshalAttributes(NamedNodeMap attrs, DOMCryptoContext context) throws MarshalException {
        super.unmarshalAttributes(attrs, context);
        target_ = attribute(attrs, "Target");
    }

    protected void marshalAttributes(DOMCryptoContext context, Element elem) throws MarshalException {
        super.marshalAttributes(context, elem);
        setAttribute(elem, "Target", target_);
    }

    public String getLocalName() {
        return "SignatureProperty";
    }

    public String getTarget() {
        return target_;
    }
}
