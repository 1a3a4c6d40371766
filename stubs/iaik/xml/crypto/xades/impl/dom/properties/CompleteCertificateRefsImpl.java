// Stand-in for the XAdES toolkit's CompleteCertificateRefsImpl: xades:CompleteCertificateRefs (ETSI TS 101
// 903 v1.3.2, 7.4.1), CertRefs holding xades:Cert entries; made only through the factory.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.CompleteCertificateRefs;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CompleteCertificateRefsImpl extends ListStructure implements CompleteCertificateRefs {

    public CompleteCertificateRefsImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public CompleteCertificateRefsImpl(List certRefs, String id) {
        super(certRefs, id);
    }

    public String getLocalName() {
        return "CompleteCertificateRefs";
    }

    protected List getChildStructures() {
        return new java.util.ArrayList();
    }

    public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
        Node node = super.marshal(context, parent, nextSibling);
        appendList(context, node, XADES_NS, "CertRefs", items_);
        return node;
    }

    protected void unmarshalStructures(NodeList children, DOMCryptoContext context) throws MarshalException {
        for (int i = 0; i < children.getLength(); i++) {
            if ("CertRefs".equals(children.item(i).getLocalName())) {
                super.unmarshalStructures(children.item(i).getChildNodes(), context);
            }
        }
    }
}
