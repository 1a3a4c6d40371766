// Stand-in for the XAdES toolkit's CommitmentTypeIndicationImpl: xades:CommitmentTypeIndication (ETSI TS 101
// 903 v1.3.2, 7.2.6), CommitmentTypeId, ObjectReference* or AllSignedDataObjects, CommitmentTypeQualifiers;
// made only through the factory.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.xades.CommitmentTypeIndication;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CommitmentTypeIndicationImpl extends XadesDOMStructure implements CommitmentTypeIndication {

    private ObjectIdentifierImpl commitmentTypeId_;

    private List objectReferences_ = new ArrayList();

    private List qualifiers_ = new ArrayList();

    public CommitmentTypeIndicationImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    /** Object references are ObjectReferenceImpl or URI strings; none means all signed data objects. */
    public CommitmentTypeIndicationImpl(ObjectIdentifierImpl commitmentTypeId, List qualifiers,
            List objectReferences) {
        commitmentTypeId_ = commitmentTypeId;
        commitmentTypeId_.setLocalName("CommitmentTypeId");
        if (qualifiers != null) {
            qualifiers_.addAll(qualifiers);
        }
        for (int i = 0; objectReferences != null && i < objectReferences.size(); i++) {
            Object o = objectReferences.get(i);
            objectReferences_.add(o instanceof String ? new ObjectReferenceImpl((String) o) : o);
        }
    }

    public String getLocalName() {
        return "CommitmentTypeIndication";
    }

    public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
        Node node = super.marshal(context, parent, nextSibling);
        commitmentTypeId_.marshal(context, node, null);
        for (int i = 0; i < objectReferences_.size(); i++) {
            ((DOMStructure) objectReferences_.get(i)).marshal(context, node, null);
        }
        if (objectReferences_.isEmpty()) {
            node.appendChild(newElement(context, node, XADES_NS, "AllSignedDataObjects"));
        }
        if (!qualifiers_.isEmpty()) {
            appendList(context, node, XADES_NS, "CommitmentTypeQualifiers", qualifiers_);
        }
        return node;
    }

    protected void unmarshalStructures(NodeList children, DOMCryptoContext context) throws MarshalException {
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if ("CommitmentTypeQualifiers".equals(child.getLocalName())) {
                unmarshalStructures(child.getChildNodes(), context);
                continue;
            }
            DOMStructure s = child.getNodeType() == Node.ELEMENT_NODE ? DOMStructure.getInstance(child, context) : null;
            if (s instanceof ObjectIdentifierImpl) {
                commitmentTypeId_ = (ObjectIdentifierImpl) s;
            } else if (s instanceof ObjectReferenceImpl) {
                objectReferences_.add(s);
            } else if (s != null) {
                qualifiers_.add(s);
            }
        }
    }
}
