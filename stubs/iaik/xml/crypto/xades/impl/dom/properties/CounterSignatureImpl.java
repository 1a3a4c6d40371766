// Stand-in for the XAdES toolkit's CounterSignatureImpl: xades:CounterSignature (ETSI TS 101 903 v1.3.2,
// 7.2.4) around a complete ds:Signature; signed on marshalling only when given a key selector.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.XMLSignatureImpl;
import iaik.xml.crypto.xades.CounterSignature;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;
import iaik.xml.crypto.xades.impl.dom.XAdESSignatureImpl;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.crypto.KeySelector;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.dom.DOMSignContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CounterSignatureImpl extends XadesDOMStructure implements CounterSignature {

    private XMLSignatureImpl signature_;

    private KeySelector keySelector_;

    public CounterSignatureImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public CounterSignatureImpl(XMLSignatureImpl signature) {
        this(signature, null);
    }

    public CounterSignatureImpl(XMLSignatureImpl signature, KeySelector keySelector) {
        if (signature == null) {
            throw new NullPointerException("Argument 'signature' must not be null");
        }
        signature_ = signature;
        keySelector_ = keySelector;
    }

    public String getLocalName() {
        return "CounterSignature";
    }

    public XMLSignature getSignature() {
        return signature_;
    }

    public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
        Node node = super.marshal(context, parent, nextSibling);
        if (keySelector_ != null) {
            DOMSignContext sc = new DOMSignContext(keySelector_, node);
            sc.setBaseURI(context.getBaseURI());
            for (Iterator it = context.iterator(); it.hasNext();) {
                Element e = (Element) ((Map.Entry) it.next()).getValue();
                sc.setIdAttributeNS(e, null, "Id");
            }
            try {
                signature_.sign(sc);
            } catch (XMLSignatureException e) {
                throw new MarshalException("Counter-signature failed: " + e.getMessage(), e);
            }
        }
        return node;
    }

    protected void unmarshalStructures(NodeList children, DOMCryptoContext context) throws MarshalException {
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && "Signature".equals(child.getLocalName())) {
                signature_ = new XAdESSignatureImpl(context, child);
                putChildStructure(signature_);
            }
        }
    }

    protected List getChildStructures() {
        List list = super.getChildStructures();
        list.add(signature_);
        return list;
    }
}
