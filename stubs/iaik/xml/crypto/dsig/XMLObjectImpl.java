// Stand-in for the IAIK XML security toolkit's ds:Object structure (content, Id, MimeType, Encoding).
package iaik.xml.crypto.dsig;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLObject;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XMLObjectImpl extends ContentStructure implements XMLObject {

    protected String mimeType_;
    protected String encoding_;

    public XMLObjectImpl(List content, String id, String mimeType, String encoding) {
        super(content, XMLStructure.class, "content", true, id);
        mimeType_ = mimeType;
        encoding_ = encoding;
    }

    /** Known elements become structures; any other node is kept as a plain DOMStructure. */
    public XMLObjectImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(context, node, XMLStructure.class);
    }

    protected void unmarshalAttributes(NamedNodeMap attrs, DOMCryptoContext context) throws MarshalException {
        super.unmarshalAttributes(attrs, context);
        mimeType_ = attribute(attrs, "MimeType");
        encoding_ = attribute(attrs, "Encoding");
    }

    protected void marshalAttributes(DOMCryptoContext context, Element elem) throws MarshalException {
        super.marshalAttributes(context, elem);
        setAttribute(elem, "MimeType", mimeType_);
        setAttribute(elem, "Encoding", encoding_);
    }

    public String getLocalName() {
        return "Object";
    }

    public String getMimeType() {
        return mimeType_;
    }

    public String getEncoding() {
        return encoding_;
    }
}
