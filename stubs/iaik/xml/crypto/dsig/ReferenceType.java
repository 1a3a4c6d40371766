// Stand-in for the IAIK XML security toolkit's base of ds:Reference-like structures: URI, Type and Id
// attributes and the ds:Transforms container.
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dom.XmldsigDOMStructure;
import iaik.xml.crypto.utils.URIDereferencerImpl;
import iaik.xml.crypto.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;
import javax.xml.crypto.dsig.Transform;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReferenceType extends XmldsigDOMStructure implements DOMURIReference {

    protected String uri_;
    protected String type_;
    protected List transforms_;
    protected Attr here_;

    public ReferenceType(String uri, List transforms, String type, String id) {
        uri_ = uri;
        transforms_ = Utils.copyList(transforms, Transform.class, "transforms", true, true);
        type_ = type;
        id_ = id;
    }

    public ReferenceType(Node node) {
        super(node);
        transforms_ = new ArrayList();
    }

    protected void unmarshalAttributes(NamedNodeMap attrs, DOMCryptoContext context) throws MarshalException {
        super.unmarshalAttributes(attrs, context);
        here_ = (Attr) attrs.getNamedItemNS(null, "URI");
        uri_ = here_ == null ? null : here_.getValue();
        type_ = attribute(attrs, "Type");
        id_ = unmarshalIDAttribute(attrs, context, "Id");
    }

    /** ds:Transforms is read here; the other children go through the registry. */
    protected void unmarshalStructures(NodeList children, DOMCryptoContext context) throws MarshalException {
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if ("Transforms".equals(child.getLocalName()) && DSIG_NS.equals(child.getNamespaceURI())) {
                for (Node t = child.getFirstChild(); t != null; t = t.getNextSibling()) {
                    if (t.getNodeType() == Node.ELEMENT_NODE) {
                        TransformImpl transform = new TransformImpl(context, t);
                        putChildStructure(transform);
                        transforms_.add(transform);
                    }
                }
            } else {
                DOMStructure s = getInstance(child, context);
                if (s != null) {
                    putChildStructure(s);
                }
            }
        }
    }

    protected void marshalAttributes(DOMCryptoContext context, Element elem) throws MarshalException {
        super.marshalAttributes(context, elem);
        setAttribute(elem, "URI", uri_);
        setAttribute(elem, "Type", type_);
        here_ = elem.getAttributeNodeNS(null, "URI");
    }

    public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
        Element elem = (Element) super.marshal(context, parent, nextSibling);
        if (!transforms_.isEmpty()) {
            Element ts = appendDsElement(context, elem, "Transforms");
            for (Object t : transforms_) {
                marshalChild(context, ts, t);
            }
        }
        return elem;
    }

    /** Dereferences the URI with the context's URIDereferencer, or else the default one. */
    public Data dereference(XMLCryptoContext context) throws URIReferenceException {
        URIDereferencer d = context.getURIDereferencer();
        return (d != null ? d : new URIDereferencerImpl()).dereference(this, context);
    }

    public Node getHere() {
        return here_;
    }

    public String getURI() {
        return uri_;
    }

    public String getType() {
        return type_;
    }

    public List getTransforms() {
        return Collections.unmodifiableList(transforms_);
    }

    public String getLocalName() {
        return "Reference";
    }
}
