// Stand-in for the XAdES toolkit's SignaturePolicyIdImpl: xades:SignaturePolicyId (ETSI TS 101 903
// v1.3.2, 7.2.3): SigPolicyId, ds:Transforms, SigPolicyHash (digest of the policy document, taken when
// marshalled) and SigPolicyQualifiers; validate() digests a policy document and compares.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.DigestMethodImpl;
import iaik.xml.crypto.xades.ObjectIdentifier;
import iaik.xml.crypto.xades.SignaturePolicyId;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps the policy id, the transforms, the policy hash and the qualifiers. Built with a digest
 * method and a policy document, it computes SigPolicyHash on the first marshal by running the
 * document through the transforms in order and digesting the resulting octets; built with a ready
 * hash, it needs no document. validate runs a supplied document through the same path and compares
 * the result with the stored hash using MessageDigest.isEqual. On reading, it walks the children
 * of Transforms and SigPolicyQualifiers recursively and sorts each structure by type; any other
 * recognized structure that is not a transform becomes a qualifier.
 */
public class SignaturePolicyIdImpl extends XadesDOMStructure implements SignaturePolicyId {

    private ObjectIdentifierImpl sigPolicyId_;

    private List transforms_ = new ArrayList();

    private SigPolicyHashImpl sigPolicyHash_;

    private DigestMethodImpl digestMethod_;

    private Data policy_;

    private List qualifiers_ = new ArrayList();

    public SignaturePolicyIdImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public SignaturePolicyIdImpl(ObjectIdentifierImpl sigPolicyId, List list2, DigestMethodImpl digestMethod,
            Data policy, List list5) {
        this(sigPolicyId, list2, (SigPolicyHashImpl) null, list5);
        if (digestMethod == null) {
            throw new NullPointerException("Argument 'digestMethod' must not be null");
        }
        digestMethod_ = digestMethod;
        policy_ = policy;
    }

    /** Transforms and qualifiers may come in either list; they are told apart by type. */
    public SignaturePolicyIdImpl(ObjectIdentifierImpl sigPolicyId, List list2, SigPolicyHashImpl sigPolicyHash,
            List list4) {
        if (sigPolicyId == null) {
            throw new NullPointerException("Argument 'sigPolicyId' must not be null");
        }
        sigPolicyId_ = sigPolicyId;
        sigPolicyId_.setLocalName("SigPolicyId");
        sigPolicyHash_ = sigPolicyHash;
        List all = new ArrayList();
        if (list2 != null) {
            all.addAll(list2);
        }
        if (list4 != null) {
            all.addAll(list4);
        }
        for (int i = 0; i < all.size(); i++) {
            (all.get(i) instanceof Transform ? transforms_ : qualifiers_).add(all.get(i));
        }
    }

    public String getLocalName() {
        return "SignaturePolicyId";
    }

    public ObjectIdentifier getSigPolicyId() {
        return sigPolicyId_;
    }

    public List getSignaturePolicyQualifiers() {
        return Collections.unmodifiableList(qualifiers_);
    }

    /** The policy document after the transforms, as octets. */
    private byte[] digestPolicy(String algorithm, Data policy, XMLCryptoContext context)
            throws XMLSignatureException {
        try {
            for (int i = 0; i < transforms_.size(); i++) {
                policy = ((Transform) transforms_.get(i)).transform(policy, context);
            }
        } catch (Exception e) {
            throw new XMLSignatureException("Signature policy transform failed: " + e.getMessage(), e);
        }
        if (!(policy instanceof OctetStreamData)) {
            throw new XMLSignatureException("Signature policy must be octets after the transforms");
        }
        return digest(algorithm, ((OctetStreamData) policy).getOctetStream());
    }

    public boolean validate(XMLValidateContext context, Data policy) throws XMLSignatureException {
        if (sigPolicyHash_ == null || sigPolicyHash_.getDigestValue() == null) {
            throw new XMLSignatureException("SignaturePolicyId has no SigPolicyHash");
        }
        byte[] digest = digestPolicy(sigPolicyHash_.getDigestMethod().getAlgorithm(), policy, context);
        return MessageDigest.isEqual(digest, sigPolicyHash_.getDigestValue());
    }

    public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
        if (sigPolicyHash_ == null) {
            if (policy_ == null) {
                throw new MarshalException("No signature policy document to digest");
            }
            try {
                sigPolicyHash_ = new SigPolicyHashImpl(digestMethod_, digestPolicy(digestMethod_.getAlgorithm(),
                        policy_, context));
            } catch (XMLSignatureException e) {
                throw new MarshalException(e.getMessage(), e);
            }
        }
        Node node = super.marshal(context, parent, nextSibling);
        sigPolicyId_.marshal(context, node, null);
        if (!transforms_.isEmpty()) {
            appendList(context, node, XMLSignature.XMLNS, "Transforms", transforms_);
        }
        sigPolicyHash_.marshal(context, node, null);
        if (!qualifiers_.isEmpty()) {
            appendList(context, node, XADES_NS, "SigPolicyQualifiers", qualifiers_);
        }
        return node;
    }

    protected void unmarshalStructures(NodeList children, DOMCryptoContext context) throws MarshalException {
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if ("Transforms".equals(child.getLocalName()) || "SigPolicyQualifiers".equals(child.getLocalName())) {
                unmarshalStructures(child.getChildNodes(), context);
                continue;
            }
            DOMStructure s = DOMStructure.getInstance(child, context);
            if (s instanceof ObjectIdentifierImpl) {
                sigPolicyId_ = (ObjectIdentifierImpl) s;
            } else if (s instanceof SigPolicyHashImpl) {
                sigPolicyHash_ = (SigPolicyHashImpl) s;
            } else if (s instanceof Transform) {
                transforms_.add(s);
            } else if (s != null) {
                qualifiers_.add(s);
            }
            if (s != null) {
                putChildStructure(s);
            }
        }
    }
}
