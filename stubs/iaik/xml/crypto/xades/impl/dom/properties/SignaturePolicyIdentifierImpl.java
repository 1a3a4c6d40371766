// Stand-in for the XAdES toolkit's SignaturePolicyIdentifierImpl: xades:SignaturePolicyIdentifier (ETSI
// TS 101 903 v1.3.2, 7.2.3), an explicit SignaturePolicyId or SignaturePolicyImplied.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.xades.SignaturePolicyId;
import iaik.xml.crypto.xades.SignaturePolicyIdentifier;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * An absent policy id stands for an implied policy, and marshalling then appends an empty
 * SignaturePolicyImplied element. Otherwise the id is listed among the child structures and is
 * picked up from them when the element is read.
 */
public class SignaturePolicyIdentifierImpl extends XadesDOMStructure implements SignaturePolicyIdentifier {

    private SignaturePolicyIdImpl signaturePolicyId_;

    public SignaturePolicyIdentifierImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    /** A null policy id means an implied policy. */
    public SignaturePolicyIdentifierImpl(SignaturePolicyId signaturePolicyId) {
        signaturePolicyId_ = (SignaturePolicyIdImpl) signaturePolicyId;
    }

    public String getLocalName() {
        return "SignaturePolicyIdentifier";
    }

    public boolean isImplied() {
        return signaturePolicyId_ == null;
    }

    public SignaturePolicyId getSignaturePolicyId() {
        return signaturePolicyId_;
    }

    public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
        Node node = super.marshal(context, parent, nextSibling);
        if (signaturePolicyId_ == null) {
            node.appendChild(newElement(context, node, XADES_NS, "SignaturePolicyImplied"));
        }
        return node;
    }

    protected void putChildStructure(DOMStructure child) throws MarshalException {
        super.putChildStructure(child);
        if (child instanceof SignaturePolicyIdImpl) {
            signaturePolicyId_ = (SignaturePolicyIdImpl) child;
        }
    }

    protected List getChildStructures() {
        return addPresent(super.getChildStructures(), signaturePolicyId_);
    }
}
