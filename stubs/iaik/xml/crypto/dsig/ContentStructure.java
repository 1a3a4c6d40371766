// Shared part of the IAIK XML security toolkit stand-ins for ds:Manifest, ds:SignatureProperties,
// ds:SignatureProperty and ds:Object: the Id attribute and the list of content structures.
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.XmldsigDOMStructure;
import iaik.xml.crypto.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class ContentStructure extends XmldsigDOMStructure {

    protected List content_;
    /** The kind of content read by unmarshal (see DOMStructure.unmarshalContent). */
    private Class type_;

    protected ContentStructure(List content, Class type, String name, boolean emptyAllowed, String id) {
        content_ = Utils.copyList(content, type, name, emptyAllowed, emptyAllowed);
        id_ = id;
    }

    protected ContentStructure(DOMCryptoContext context, Node node, Class type) throws MarshalException {
        super(node);
        content_ = new ArrayList();
        type_ = type;
        unmarshal(context);
    }

    protected void unmarshalAttributes(NamedNodeMap attrs, DOMCryptoContext context) throws MarshalException {
        super.unmarshalAttributes(attrs, context);
        id_ = unmarshalIDAttribute(attrs, context, "Id");
    }

    protected void unmarshalStructures(NodeList children, DOMCryptoContext context) throws MarshalException {
        unmarshalContent(children, context, content_, type_);
    }

    protected List getChildStructures() {
        List children = super.getChildStructures();
        children.addAll(content_);
        return children;
    }

    public List getContent() {
        return Collections.unmodifiableList(content_);
    }
}
