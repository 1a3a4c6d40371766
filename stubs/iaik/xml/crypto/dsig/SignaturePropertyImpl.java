// Stand-in for the IAIK XML security toolkit's ds:SignatureProperty structure.
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dom.XmldsigDOMStructure;
import iaik.xml.crypto.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.SignatureProperty;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SignaturePropertyImpl extends XmldsigDOMStructure implements SignatureProperty {

    protected List content_;
    protected String id_;
    protected String target_;

    public SignaturePropertyImpl(List content, String id, String target) {
        content_ = Utils.copyList(content, XMLStructure.class, "content", false, false);
        if (target == null) {
            throw new NullPointerException("Argument 'target' must not be null.");
        }
        id_ = id;
        target_ = target;
    }

    public SignaturePropertyImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        content_ = new ArrayList();
        unmarshal(context);
    }

    protected void unmarshalAttributes(NamedNodeMap attrs, DOMCryptoContext context) throws MarshalException {
        super.unmarshalAttributes(attrs, context);
        id_ = unmarshalIDAttribute(attrs, context, "Id");
        target_ = attribute(attrs, "Target");
    }

    protected void unmarshalStructures(NodeList children, DOMCryptoContext context) throws MarshalException {
        for (int i = 0; i < children.getLength(); i++) {
            content_.add(new javax.xml.crypto.dom.DOMStructure(children.item(i)));
        }
    }

    protected Attr marshalIDAttribute(DOMCryptoContext context, Element elem) {
        Attr id = super.marshalIDAttribute(context, elem);
        if (id_ != null) {
            id = elem.getOwnerDocument().createAttributeNS(null, "Id");
            id.setValue(id_);
        }
        return id;
    }

    protected void marshalAttributes(DOMCryptoContext context, Element elem) throws MarshalException {
        super.marshalAttributes(context, elem);
        setAttribute(elem, "Target", target_);
    }

    protected List getChildStructures() {
        List children = super.getChildStructures();
        children.addAll(content_);
        return children;
    }

    public String getLocalName() {
        return "SignatureProperty";
    }

    public List getContent() {
        return Collections.unmodifiableList(content_);
    }

    public String getId() {
        return id_;
    }

    public String getTarget() {
        return target_;
    }
}
