// Stand-in for the XAdES toolkit's XAdESTimeStampImpl: the XAdESTimeStampType (ETSI TS 101 903 v1.3.2,
// 7.1.4.3) with Include*, ds:CanonicalizationMethod and EncapsulatedTimeStamp; it gets the token from the
// TimeStampProcessor in the context and checks it again (imprint over the rebuilt input, TSA signature).
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.CanonicalizationMethodImpl;
import iaik.xml.crypto.dsig.XMLSignatureImpl;
import iaik.xml.crypto.xades.XAdESTimeStamp;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;
import iaik.xml.crypto.xades.timestamp.TSPTimeStampToken;
import iaik.xml.crypto.xades.timestamp.TimeStampProcessor;
import iaik.xml.crypto.xades.timestamp.TimeStampToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Vector;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class XAdESTimeStampImpl extends XadesDOMStructure implements XAdESTimeStamp {

    List includes_ = new ArrayList();

    CanonicalizationMethodImpl canonicalizationMethod_;

    String encoding_;

    byte[] token_;

    /** The signature this time-stamp is added to; found through the DOM when null. */
    XMLSignatureImpl signature_;

    public XAdESTimeStampImpl(Node node) {
        super(node);
    }

    public XAdESTimeStampImpl(List includes, CanonicalizationMethodImpl canonicalizationMethod, String id,
            String encoding) {
        if (includes != null) {
            includes_.addAll(includes);
        }
        canonicalizationMethod_ = canonicalizationMethod;
        id_ = id;
        encoding_ = encoding;
    }

    /** Time-stamp input of RefsOnlyTimeStamp-like properties: these flags select the reference properties. */
    boolean includesCompleteCertificateRefs() {
        return false;
    }

    boolean includesCompleteRevocationRefs() {
        return false;
    }

    boolean includesAttributeCertificateRefs() {
        return false;
    }

    boolean includesAttributeRevocationRefs() {
        return false;
    }

    /**
     * The octets to be time-stamped: the explicit Include mechanism when there are Includes, otherwise
     * the reference properties chosen by the flags above that come before this one.
     */
    InputStream buildInput(DOMCryptoContext context) throws XMLSignatureException {
        if (!includes_.isEmpty()) {
            Vector inputs = new Vector();
            for (int i = 0; i < includes_.size(); i++) {
                try {
                    inputs.add(((IncludeImpl) includes_.get(i)).getIncludedData(context));
                } catch (Exception e) {
                    throw new XMLSignatureException("Failed to build time-stamp input. " + e.getMessage(), e);
                }
            }
            return new SequenceInputStream(inputs.elements());
        }
        List names = new ArrayList();
        if (includesCompleteCertificateRefs()) names.add("CompleteCertificateRefs");
        if (includesCompleteRevocationRefs()) names.add("CompleteRevocationRefs");
        if (includesAttributeCertificateRefs()) names.add("AttributeCertificateRefs");
        if (includesAttributeRevocationRefs()) names.add("AttributeRevocationRefs");
        if (names.isEmpty()) {
            throw new XMLSignatureException("No time-stamp input defined for " + getLocalName());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        addPrecedingProperties(names, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    String c14nAlgorithm() {
        return canonicalizationMethod_ != null ? canonicalizationMethod_.getAlgorithm() : null;
    }

    /** Appends the c14n of the sibling properties named in the list that come before this element. */
    void addPrecedingProperties(List names, ByteArrayOutputStream out) throws XMLSignatureException {
        for (Node n = getNode().getParentNode().getFirstChild(); n != null && n != getNode(); n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && names.contains(n.getLocalName())) {
                out.writeBytes(canonicalize(c14nAlgorithm(), n));
            }
        }
    }

    XMLSignatureImpl signature() throws XMLSignatureException {
        return signature_ != null ? signature_ : getParentSignatureOf(this);
    }

    /** The first child element of the signature with this local name, or null. */
    Element signatureChild(String localName) throws XMLSignatureException {
        return childElement(signature().getNode(), localName);
    }

    /**
     * Marshals this property at the end of the unsigned signature properties of the signature, then
     * time-stamps its input and adds the EncapsulatedTimeStamp.
     */
    public void timeStamp(UnsignedSignaturePropertiesImpl usp, XMLSignatureImpl signature, DOMCryptoContext context)
            throws MarshalException, XMLSignatureException {
        TimeStampProcessor tsp = (TimeStampProcessor) context.get(TimeStampProcessor.class.getName());
        if (tsp == null) {
            throw new XMLSignatureException("No TimeStampProcessor in the context");
        }
        signature_ = signature;
        usp.appendProperty(this, context);
        TimeStampToken token = tsp.timeStamp(new OctetStreamData(buildInput(context)));
        token_ = ((TSPTimeStampToken) token).getDEREncoded();
        Element ets = newElement(context, getNode(), XADES_NS, "EncapsulatedTimeStamp");
        setAttribute(ets, "Encoding", encoding_);
        ets.appendChild(ets.getOwnerDocument().createTextNode(Base64.getEncoder().encodeToString(token_)));
        getNode().appendChild(ets);
    }

    protected List getChildStructures() {
        List list = super.getChildStructures();
        list.addAll(includes_);
        return addPresent(list, canonicalizationMethod_);
    }

    protected void unmarshalStructures(NodeList children, DOMCryptoContext context) throws MarshalException {
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if ("EncapsulatedTimeStamp".equals(child.getLocalName())) {
                token_ = Base64.getMimeDecoder().decode(child.getTextContent().trim());
                encoding_ = attribute(child.getAttributes(), "Encoding");
                continue;
            }
            DOMStructure s = DOMStructure.getInstance(child, context);
            if (s instanceof IncludeImpl) {
                includes_.add(s);
            } else if (s instanceof CanonicalizationMethodImpl) {
                canonicalizationMethod_ = (CanonicalizationMethodImpl) s;
            }
            if (s != null) {
                putChildStructure(s);
            }
        }
    }

    public TimeStampToken getTimeStampToken() {
        try {
            return token_ != null ? new TSPTimeStampToken(token_) : null;
        } catch (XMLSignatureException e) {
            return null;
        }
    }

    /** True when the token's imprint matches the rebuilt input and the TSA's signature verifies. */
    public boolean validate(XMLValidateContext context) throws XMLSignatureException {
        if (token_ == null) {
            return false;
        }
        return new TSPTimeStampToken(token_).verify(buildInput((DOMCryptoContext) context));
    }
}
