// Stand-in for the XAdES toolkit's XadesDOMStructure: base of the XAdES property structures (namespace
// http://uri.etsi.org/01903/v1.3.2#); registers the XAdES elements for unmarshalling and holds the small
// helpers they share (Id, child elements, digest, canonicalization on the JDK's XMLDSig provider).
package iaik.xml.crypto.xades.dom;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.CanonicalizationMethodImpl;
import iaik.xml.crypto.dsig.DigestMethodImpl;
import iaik.xml.crypto.dsig.XMLSignatureImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.security.GeneralSecurityException;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public abstract class XadesDOMStructure extends DOMStructure {

    public static final String XADES_NS = "http://uri.etsi.org/01903/v1.3.2#";

    private static final String PROPS = "iaik.xml.crypto.xades.impl.dom.properties.";

    static {
        String[][] names = {
            {"QualifyingProperties"}, {"SignedProperties"}, {"UnsignedProperties"}, {"SignedSignatureProperties"},
            {"SignedDataObjectProperties"}, {"UnsignedSignatureProperties"}, {"UnsignedDataObjectProperties"},
            {"UnsignedDataObjectProperty"}, {"SigningTime"}, {"SigningCertificate"}, {"Cert", "CertID"},
            {"CertDigest", "DigestAlgAndValue"}, {"DigestAlgAndValue"}, {"SigPolicyHash"}, {"IssuerSerial"},
            {"SignaturePolicyIdentifier"}, {"SignaturePolicyId"}, {"SigPolicyId", "ObjectIdentifier"},
            {"CommitmentTypeId", "ObjectIdentifier"}, {"ObjectIdentifier"}, {"Identifier"},
            {"DocumentationReferences"}, {"SigPolicyQualifier"}, {"SPURI"}, {"SPUserNotice"}, {"NoticeRef"},
            {"SignatureTimeStamp"}, {"ArchiveTimeStamp"}, {"AllDataObjectsTimeStamp"},
            {"IndividualDataObjectsTimeStamp"}, {"SigAndRefsTimeStamp"}, {"RefsOnlyTimeStamp"}, {"Include"},
            {"CounterSignature"}, {"CertificateValues"}, {"EncapsulatedX509Certificate"}, {"OtherCertificate"},
            {"RevocationValues"}, {"CRLValues"}, {"EncapsulatedCRLValue"}, {"OCSPValues"},
            {"EncapsulatedOCSPValue"}, {"OtherValues"}, {"OtherValue"}, {"AttrAuthoritiesCertValues"},
            {"AttributeRevocationValues"}, {"CompleteCertificateRefs"}, {"CompleteRevocationRefs"},
            {"AttributeCertificateRefs"}, {"AttributeRevocationRefs"}, {"CRLRef"}, {"CRLIdentifier"},
            {"OCSPRefs"}, {"OCSPRef"}, {"OCSPIdentifier"}, {"ResponderID"}, {"OtherRefs"}, {"OtherRef"},
            {"SignatureProductionPlace"}, {"SignerRole"}, {"ClaimedRole"}, {"CertifiedRole"},
            {"DataObjectFormat"}, {"CommitmentTypeIndication"}, {"CommitmentTypeQualifier"}, {"ObjectReference"}};
        for (int i = 0; i < names.length; i++) {
            register(XADES_NS, names[i][0], PROPS + names[i][names[i].length - 1] + "Impl", true);
        }
        register(XMLSignature.XMLNS, "Signature", "iaik.xml.crypto.xades.impl.dom.XAdESSignatureImpl", true);
    }

    protected XadesDOMStructure() {
    }

    protected XadesDOMStructure(Node node) {
        super(node);
    }

    public String getNamespace() {
        return XADES_NS;
    }

    protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context)
            throws MarshalException {
        super.unmarshalAttributes(attributes, context);
        id_ = unmarshalIDAttribute(attributes, context, "Id");
    }

    /** The signature whose ds:Signature element is the nearest one around the structure's node. */
    public static XMLSignatureImpl getParentSignatureOf(DOMStructure structure) throws XMLSignatureException {
        for (Node n = structure.getNode(); n != null; n = n.getParentNode()) {
            if ("Signature".equals(n.getLocalName()) && XMLSignature.XMLNS.equals(n.getNamespaceURI())) {
                if (n.getUserData(USER_DATA) instanceof XMLSignatureImpl) {
                    return (XMLSignatureImpl) n.getUserData(USER_DATA);
                }
                break;
            }
        }
        throw new XMLSignatureException("No signature found for " + structure.getLocalName());
    }

    /** Creates an element with the context's (or the parent's) prefix, declared unless an ancestor declares it. */
    public static Element newElement(DOMCryptoContext context, Node parent, String ns, String localName) {
        String prefix = context.getNamespacePrefix(ns, context.getDefaultNamespacePrefix());
        if (prefix == null) {
            prefix = parent.lookupPrefix(ns);
        }
        Element e = (parent.getNodeType() == Node.DOCUMENT_NODE ? (org.w3c.dom.Document) parent
                : parent.getOwnerDocument()).createElementNS(ns, getQualifiedName(prefix, localName));
        String xmlns = (prefix == null || prefix.length() == 0) ? "xmlns" : "xmlns:" + prefix;
        for (Node n = parent; n != null && n.getNodeType() == Node.ELEMENT_NODE; n = n.getParentNode()) {
            if (((Element) n).hasAttribute(xmlns)) {
                if (ns.equals(((Element) n).getAttribute(xmlns))) {
                    return e;
                }
                break;
            }
        }
        e.setAttributeNS("http://www.w3.org/2000/xmlns/", xmlns, ns);
        return e;
    }

    /** Appends a child element (in the XAdES namespace) holding the text, when text is not null. */
    public static Element appendText(DOMCryptoContext context, Node parent, String localName, String text) {
        if (text == null) {
            return null;
        }
        Element e = newElement(context, parent, XADES_NS, localName);
        e.appendChild(parent.getOwnerDocument().createTextNode(text));
        parent.appendChild(e);
        return e;
    }

    /** The text of the first child element with this local name, or null. */
    public static String childText(Node parent, String localName) {
        Element e = childElement(parent, localName);
        return e != null ? e.getTextContent().trim() : null;
    }

    /** Adds the children that are present (not null) to the list and returns it. */
    public static List addPresent(List list, Object... children) {
        for (int i = 0; i < children.length; i++) {
            if (children[i] != null) {
                list.add(children[i]);
            }
        }
        return list;
    }

    /** Appends a wrapper element (CertRefs, Transforms, ...) holding the structures of the list. */
    public static void appendList(DOMCryptoContext context, Node parent, String ns, String localName, List items)
            throws MarshalException {
        Element e = newElement(context, parent, ns, localName);
        parent.appendChild(e);
        for (int i = 0; i < items.size(); i++) {
            ((DOMStructure) items.get(i)).marshal(context, e, null);
        }
    }

    /** Digests the stream with the algorithm of an XML-DSig DigestMethod URI. */
    public static byte[] digest(String algorithm, InputStream in) throws XMLSignatureException {
        try {
            return new DigestMethodImpl(algorithm, null).digest(in);
        } catch (GeneralSecurityException e) {
            throw new XMLSignatureException("Unsupported digest algorithm " + algorithm, e);
        } catch (IOException e) {
            throw new XMLSignatureException("Cannot read digest input: " + e.getMessage(), e);
        }
    }

    /** Canonicalizes the subtree of a node (default: inclusive C14N 1.0) with the JDK's transforms. */
    public static byte[] canonicalize(String algorithm, Node node) throws XMLSignatureException {
        try {
            return new CanonicalizationMethodImpl(algorithm != null ? algorithm : CanonicalizationMethod.INCLUSIVE,
                    (C14NMethodParameterSpec) null).canonicalize(node, null);
        } catch (Exception e) {
            throw new XMLSignatureException("Canonicalization failed: " + e.getMessage(), e);
        }
    }
}
