// Shared part of the IAIK XML security toolkit stand-ins for ds:DigestMethod and ds:SignatureMethod:
// the Algorithm attribute and the JCA name it maps to.
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.XmldsigDOMStructure;

import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AlgorithmMethodImpl extends XmldsigDOMStructure {

    protected String algorithm_;
    protected String jcaName_;

    protected AlgorithmMethodImpl() {
    }

    protected AlgorithmMethodImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    /** The JCA names of the algorithm URIs. */
    protected abstract Map<String, String> jcaNames();

    protected void setAlgorithm(String algorithm) throws NoSuchAlgorithmException {
        algorithm_ = algorithm;
        jcaName_ = algorithm == null ? null : jcaNames().get(algorithm);
        if (jcaName_ == null) {
            throw new NoSuchAlgorithmException("Unsupported " + getLocalName() + " " + algorithm);
        }
    }

    protected void unmarshalAttributes(NamedNodeMap attrs, DOMCryptoContext context) throws MarshalException {
        super.unmarshalAttributes(attrs, context);
        try {
            setAlgorithm(attribute(attrs, "Algorithm"));
        } catch (NoSuchAlgorithmException e) {
            throw new MarshalException(e.getMessage(), e);
        }
    }

    protected void unmarshalStructures(NodeList children, DOMCryptoContext context) {
    }

    protected void marshalAttributes(DOMCryptoContext context, Element elem) throws MarshalException {
        super.marshalAttributes(context, elem);
        setAttribute(elem, "Algorithm", algorithm_);
    }

    public String getAlgorithm() {
        return algorithm_;
    }
}
