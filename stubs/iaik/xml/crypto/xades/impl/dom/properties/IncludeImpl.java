// Stand-in for the XAdES toolkit's IncludeImpl: xades:Include (ETSI TS 101 903 v1.3.2, 7.1.4.3.1), a URI
// whose dereferenced (and, for node-sets, canonicalized) data is time-stamped.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.utils.URIDereferencerImpl;
import iaik.xml.crypto.xades.Include;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.Security;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.URIReferenceException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Holds the URI and the referencedData flag as attributes. getIncludedData dereferences the URI
 * with the context's dereferencer, or with a new URIDereferencerImpl when the context has none.
 * When the result is not already octets, it runs inclusive canonicalization from the provider
 * named XMLDSig to get them.
 */
public class IncludeImpl extends XadesDOMStructure implements Include, DOMURIReference {

    private String uri_;

    private boolean referencedData_;

    public IncludeImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public IncludeImpl(String uri) {
        this(uri, false);
    }

    public IncludeImpl(String uri, boolean referencedData) {
        if (uri == null) {
            throw new NullPointerException("Argument 'uri' must not be null");
        }
        uri_ = uri;
        referencedData_ = referencedData;
    }

    public String getLocalName() {
        return "Include";
    }

    public String getURI() {
        return uri_;
    }

    public String getType() {
        return null;
    }

    public Node getHere() {
        return getNode() != null ? ((Element) getNode()).getAttributeNodeNS(null, "URI") : null;
    }

    public boolean referencedData() {
        return referencedData_;
    }

    /** The included data as octets. */
    InputStream getIncludedData(DOMCryptoContext context) throws NoSuchAlgorithmException, URIReferenceException,
            TransformException {
        URIDereferencer deref = context.getURIDereferencer() != null ? context.getURIDereferencer()
                : new URIDereferencerImpl();
        Data data = deref.dereference(this, context);
        if (!(data instanceof OctetStreamData)) {
            TransformService c14n = TransformService.getInstance(CanonicalizationMethod.INCLUSIVE, "DOM",
                    Security.getProvider("XMLDSig"));
            try {
                c14n.init((TransformParameterSpec) null);
            } catch (java.security.InvalidAlgorithmParameterException e) {
                throw new TransformException(e);
            }
            data = c14n.transform(data, context);
        }
        return ((OctetStreamData) data).getOctetStream();
    }

    protected void marshalAttributes(DOMCryptoContext context, Element element) throws MarshalException {
        super.marshalAttributes(context, element);
        element.setAttributeNS(null, "URI", uri_);
        if (referencedData_) {
            element.setAttributeNS(null, "referencedData", "true");
        }
    }

    protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) throws MarshalException {
        super.unmarshalAttributes(attributes, context);
        uri_ = attribute(attributes, "URI");
        referencedData_ = Boolean.parseBoolean(attribute(attributes, "referencedData"));
    }
}
