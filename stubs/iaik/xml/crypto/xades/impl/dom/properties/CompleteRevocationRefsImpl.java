// Stand-in for the XAdES toolkit's CompleteRevocationRefsImpl: xades:CompleteRevocationRefs (ETSI TS 101 903
// v1.3.2, 7.4.2), CRLRefs, OCSPRefs and OtherRefs, each only when not empty; made only through the factory.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.xades.CompleteRevocationRefs;

import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CompleteRevocationRefsImpl extends ListStructure implements CompleteRevocationRefs {

    private List crlRefs_ = new ArrayList();

    public CompleteRevocationRefsImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public CompleteRevocationRefsImpl(List crlRefs, List ocspRefs, List otherRefs, String id) {
        super(null, id);
        if (crlRefs != null) {
            crlRefs_.addAll(crlRefs);
        }
        if (ocspRefs != null && !ocspRefs.isEmpty()) {
            items_.add(new OCSPRefsImpl(ocspRefs));
        }
        if (otherRefs != null && !otherRefs.isEmpty()) {
            items_.add(new OtherRefsImpl(otherRefs));
        }
    }

    public String getLocalName() {
        return "CompleteRevocationRefs";
    }

    protected List getChildStructures() {
        return new ArrayList();
    }

    public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
        Node node = super.marshal(context, parent, nextSibling);
        if (!crlRefs_.isEmpty()) {
            appendList(context, node, XADES_NS, "CRLRefs", crlRefs_);
        }
        for (int i = 0; i < items_.size(); i++) {
            ((DOMStructure) items_.get(i)).marshal(context, node, null);
        }
        return node;
    }

    protected void unmarshalStructures(NodeList children, DOMCryptoContext context) throws MarshalException {
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if ("CRLRefs".equals(child.getLocalName())) {
                for (Node n = child.getFirstChild(); n != null; n = n.getNextSibling()) {
                    DOMStructure s = DOMStructure.getInstance(n, context);
                    if (s != null) {
                        crlRefs_.add(s);
                    }
                }
            } else if (child.getNodeType() == Node.ELEMENT_NODE) {
                DOMStructure s = DOMStructure.getInstance(child, context);
                if (s != null) {
                    putChildStructure(s);
                }
            }
        }
    }
}
