// Stand-in for the XAdES toolkit's DocumentationReferencesImpl: xades:DocumentationReferences (ETSI TS
// 101 903 v1.3.2, 7.1.2), a list of DocumentationReference URIs.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DocumentationReferencesImpl extends XadesDOMStructure {

    private List references_ = new ArrayList();

    public DocumentationReferencesImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public DocumentationReferencesImpl(List references) {
        references_.addAll(references);
    }

    public String getLocalName() {
        return "DocumentationReferences";
    }

    public List getReferences() {
        return Collections.unmodifiableList(references_);
    }

    public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
        Node node = super.marshal(context, parent, nextSibling);
        for (int i = 0; i < references_.size(); i++) {
            appendText(context, node, "DocumentationReference", (String) references_.get(i));
        }
        return node;
    }

    protected void unmarshalElement(DOMCryptoContext context, Element element) throws MarshalException {
        super.unmarshalElement(context, element);
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                references_.add(n.getTextContent().trim());
            }
        }
    }
}
