// Stand-in for the XAdES toolkit's DataObjectFormatImpl: xades:DataObjectFormat (ETSI TS 101 903 v1.3.2,
// 7.2.5), ObjectIdentifier, MimeType, Encoding and the ObjectReference attribute; made only through the factory.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.xades.DataObjectFormat;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DataObjectFormatImpl extends XadesDOMStructure implements DataObjectFormat {

    private String objectReference_;

    private ObjectIdentifierImpl objectIdentifier_;

    private String mimeType_;

    private String encoding_;

    public DataObjectFormatImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public DataObjectFormatImpl(String objectReference, ObjectIdentifierImpl objectIdentifier, String mimeType,
            String encoding, String id) {
        objectReference_ = objectReference;
        objectIdentifier_ = objectIdentifier;
        mimeType_ = mimeType;
        encoding_ = encoding;
        id_ = id;
    }

    public String getLocalName() {
        return "DataObjectFormat";
    }

    public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
        Element node = (Element) super.marshal(context, parent, nextSibling);
        node.setAttributeNS(null, "ObjectReference", objectReference_);
        if (objectIdentifier_ != null) {
            objectIdentifier_.marshal(context, node, null);
        }
        appendText(context, node, "MimeType", mimeType_);
        appendText(context, node, "Encoding", encoding_);
        return node;
    }

    protected void unmarshalElement(DOMCryptoContext context, Element element) throws MarshalException {
        super.unmarshalElement(context, element);
        objectReference_ = element.getAttributeNS(null, "ObjectReference");
        mimeType_ = childText(element, "MimeType");
        encoding_ = childText(element, "Encoding");
    }

    protected void putChildStructure(DOMStructure child) throws MarshalException {
        super.putChildStructure(child);
        if (child instanceof ObjectIdentifierImpl) {
            objectIdentifier_ = (ObjectIdentifierImpl) child;
        }
    }
}
