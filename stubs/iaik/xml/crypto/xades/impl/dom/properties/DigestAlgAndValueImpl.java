// Stand-in for the XAdES toolkit's DigestAlgAndValueImpl: DigestAlgAndValueType (ETSI TS 101 903 v1.3.2,
// 7.1.3), ds:DigestMethod and ds:DigestValue; the element name is settable (CertDigest, SigPolicyHash, ...).
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.DigestMethodImpl;
import iaik.xml.crypto.xades.DigestAlgAndValue;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DigestAlgAndValueImpl extends XadesDOMStructure implements DigestAlgAndValue {

    private String localName_ = "DigestAlgAndValue";

    private DigestMethodImpl digestMethod_;

    private byte[] digestValue_;

    public DigestAlgAndValueImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
        localName_ = node.getLocalName();
    }

    public DigestAlgAndValueImpl(DigestMethodImpl digestMethod) {
        this(digestMethod, null);
    }

    public DigestAlgAndValueImpl(DigestMethodImpl digestMethod, byte[] digestValue) {
        if (digestMethod == null) {
            throw new NullPointerException("Argument 'digestMethod' must not be null");
        }
        digestMethod_ = digestMethod;
        digestValue_ = digestValue;
    }

    /** The digest of the stream; an unsupported algorithm is an IllegalArgumentException. */
    static byte[] digestOf(DigestMethodImpl digestMethod, InputStream in) {
        try {
            return digest(digestMethod.getAlgorithm(), in);
        } catch (XMLSignatureException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public void setLocalName(String localName) {
        localName_ = localName;
    }

    public String getLocalName() {
        return localName_;
    }

    public DigestMethod getDigestMethod() {
        return digestMethod_;
    }

    public byte[] getDigestValue() {
        return digestValue_;
    }

    /** Digests the stream with this digest method and adds the ds:DigestValue to the marshalled element. */
    public void calculateAndAppendDigestValue(DOMCryptoContext context, InputStream in)
            throws IOException, XMLSignatureException, MarshalException {
        digestValue_ = digest(digestMethod_.getAlgorithm(), in);
        if (state_ >= 1) {
            appendDigestValue(context);
        }
    }

    private void appendDigestValue(DOMCryptoContext context) {
        Element dv = newElement(context, getNode(), XMLSignature.XMLNS, "DigestValue");
        dv.appendChild(dv.getOwnerDocument().createTextNode(Base64.getEncoder().encodeToString(digestValue_)));
        getNode().appendChild(dv);
    }

    public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
        Node node = super.marshal(context, parent, nextSibling);
        if (digestValue_ != null) {
            appendDigestValue(context);
        }
        return node;
    }

    protected void unmarshalElement(DOMCryptoContext context, Element element) throws MarshalException {
        super.unmarshalElement(context, element);
        String value = childText(element, "DigestValue");
        digestValue_ = value != null ? Base64.getMimeDecoder().decode(value) : null;
    }

    protected void putChildStructure(DOMStructure child) throws MarshalException {
        super.putChildStructure(child);
        if (child instanceof DigestMethodImpl) {
            digestMethod_ = (DigestMethodImpl) child;
        }
    }

    protected List getChildStructures() {
        List list = super.getChildStructures();
        list.add(digestMethod_);
        return list;
    }
}
