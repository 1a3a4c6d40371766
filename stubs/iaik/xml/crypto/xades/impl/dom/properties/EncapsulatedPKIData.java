// Stand-in helper for the XAdES toolkit's property classes: EncapsulatedPKIDataType (ETSI TS 101 903
// v1.3.2, 7.1.4), base64 of DER data with optional Id and Encoding attributes.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Holds DER bytes with optional Id and Encoding. Marshalling writes Encoding and a base64 text
 * child, and unmarshalling reads them back. der() turns an encoding failure into an
 * IllegalArgumentException.
 */
abstract class EncapsulatedPKIData extends XadesDOMStructure {

    protected byte[] value_;

    protected String encoding_;

    EncapsulatedPKIData(Node node) {
        super(node);
    }

    EncapsulatedPKIData(byte[] value, String id, String encoding) {
        if (value == null) {
            throw new NullPointerException("Encapsulated data must not be null");
        }
        value_ = value;
        id_ = id;
        encoding_ = encoding;
    }

    /** The DER of a certificate or CRL; one that cannot be encoded is an IllegalArgumentException. */
    static byte[] der(DER value) {
        try {
            return value.get();
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    interface DER {
        byte[] get() throws GeneralSecurityException;
    }

    protected void marshalAttributes(DOMCryptoContext context, Element element) throws MarshalException {
        super.marshalAttributes(context, element);
        setAttribute(element, "Encoding", encoding_);
    }

    protected Element marshalElement(DOMCryptoContext context, Node parent, Node nextSibling)
            throws MarshalException {
        Element e = super.marshalElement(context, parent, nextSibling);
        e.appendChild(e.getOwnerDocument().createTextNode(Base64.getEncoder().encodeToString(value_)));
        return e;
    }

    protected void unmarshalElement(DOMCryptoContext context, Element element) throws MarshalException {
        super.unmarshalElement(context, element);
        value_ = getBytesFromElement(element);
    }

    protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context)
            throws MarshalException {
        super.unmarshalAttributes(attributes, context);
        encoding_ = attribute(attributes, "Encoding");
    }
}
