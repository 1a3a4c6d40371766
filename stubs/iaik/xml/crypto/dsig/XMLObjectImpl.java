// Stand-in for the IAIK XML security toolkit's ds:Object structure (content, Id, MimeType, Encoding).
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dom.XmldsigDOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLObject;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLObjectImpl extends XmldsigDOMStructure implements XMLObject {

    protected List content_;
    protected String id_;
    protected String mimeType_;
    protected String encoding_;

    public XMLObjectImpl(List content, String id, String mimeType, String encoding) {
        content_ = iaik.xml.crypto.utils.Utils.copyList(content, XMLStructure.class, "content", true, true);
        id_ = id;
        mimeType_ = mimeType;
        encoding_ = encoding;
    }

    public XMLObjectImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        content_ = new ArrayList();
        unmarshal(context);
    }

    protected void unmarshalAttributes(NamedNodeMap attrs, DOMCryptoContext context) throws MarshalException {
        super.unmarshalAttributes(attrs, context);
        id_ = unmarshalIDAttribute(attrs, context, "Id");
        mimeType_ = attribute(attrs, "MimeType");
        encoding_ = attribute(attrs, "Encoding");
    }

    /** Known elements become structures; any other node is kept as a plain DOMStructure. */
    protected void unmarshalStructures(NodeList children, DOMCryptoContext context) throws MarshalException {
        for (int i = 0; i < children.getLength(); i++) {
            DOMStructure s = getInstance(children.item(i), context);
            if (s != null) {
                putChildStructure(s);
                content_.add(s);
            } else {
                content_.add(new javax.xml.crypto.dom.DOMStructure(children.item(i)));
            }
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
        setAttribute(elem, "MimeType", mimeType_);
        setAttribute(elem, "Encoding", encoding_);
    }

    protected List getChildStructures() {
        List children = super.getChildStructures();
        children.addAll(content_);
        return children;
    }

    public String getLocalName() {
        return "Object";
    }

    public List getContent() {
        return Collections.unmodifiableList(content_);
    }

    public String getId() {
        return id_;
    }

    public String getMimeType() {
        return mimeType_;
    }

    public String getEncoding() {
        return encoding_;
    }
}
