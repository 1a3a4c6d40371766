// Stand-in for the IAIK XML security toolkit's ds:Transform structure; the algorithm itself is the
// JDK's own TransformService (provider XMLDSig).
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.XmldsigDOMStructure;
import iaik.xml.crypto.utils.JdkXmlDsig;

import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.NodeSetData;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TransformImpl extends XmldsigDOMStructure implements Transform {

    protected String algorithm_;
    protected TransformService spi_;

    public TransformImpl(String algorithm, TransformParameterSpec params)
        throws InvalidAlgorithmParameterException, NoSuchAlgorithmException
    {
        algorithm_ = algorithm;
        spi_ = JdkXmlDsig.transformService(algorithm);
        spi_.init(params);
    }

    public TransformImpl(String algorithm, javax.xml.crypto.dom.DOMStructure params)
        throws InvalidAlgorithmParameterException, NoSuchAlgorithmException
    {
        algorithm_ = algorithm;
        spi_ = JdkXmlDsig.transformService(algorithm);
        if (params == null) {
            spi_.init(null);
        } else {
            spi_.init(params, null);
        }
    }

    public TransformImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    protected void unmarshalAttributes(NamedNodeMap attrs, DOMCryptoContext context) throws MarshalException {
        super.unmarshalAttributes(attrs, context);
        algorithm_ = attribute(attrs, "Algorithm");
        try {
            spi_ = JdkXmlDsig.transformService(algorithm_);
            spi_.init(new javax.xml.crypto.dom.DOMStructure(node_), context);
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            throw new MarshalException("Unsupported transform " + algorithm_, e);
        }
    }

    /** Parameter children belong to the TransformService. */
    protected void unmarshalStructures(NodeList children, DOMCryptoContext context) {
    }

    protected void marshalAttributes(DOMCryptoContext context, Element elem) throws MarshalException {
        super.marshalAttributes(context, elem);
        setAttribute(elem, "Algorithm", algorithm_);
    }

    public Node marshal(DOMCryptoContext context, Node parent, Node nextSibling) throws MarshalException {
        Node elem = super.marshal(context, parent, nextSibling);
        spi_.marshalParams(new javax.xml.crypto.dom.DOMStructure(elem), context);
        return elem;
    }

    public String getLocalName() {
        return "Transform";
    }

    public String getAlgorithm() {
        return algorithm_;
    }

    public AlgorithmParameterSpec getParameterSpec() {
        return spi_.getParameterSpec();
    }

    public Data transform(Data data, XMLCryptoContext context) throws TransformException {
        return spi_.transform(prepare(data), context);
    }

    public Data transform(Data data, XMLCryptoContext context, OutputStream os) throws TransformException {
        return spi_.transform(prepare(data), context, os);
    }

    /** The JDK canonicalizers ignore the node filters of the enveloped transform's result: hand them its filtered iterator. */
    protected Data prepare(Data data) {
        if (data instanceof NodeSetData && algorithm_ != null && algorithm_.contains("c14n")) {
            return (NodeSetData) ((NodeSetData) data)::iterator;
        }
        return data;
    }
}
