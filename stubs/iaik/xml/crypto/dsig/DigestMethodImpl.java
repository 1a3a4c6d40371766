// Stand-in for the IAIK XML security toolkit's ds:DigestMethod structure; digests through the JCA.
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.XmldsigDOMStructure;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Map;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.spec.DigestMethodParameterSpec;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DigestMethodImpl extends XmldsigDOMStructure implements DigestMethod {

    private static final Map<String, String> JCA = Map.of(
        DigestMethod.SHA1, "SHA-1",
        "http://www.w3.org/2001/04/xmldsig-more#sha224", "SHA-224",
        DigestMethod.SHA256, "SHA-256",
        "http://www.w3.org/2001/04/xmldsig-more#sha384", "SHA-384",
        DigestMethod.SHA512, "SHA-512",
        "http://www.w3.org/2001/04/xmldsig-more#md5", "MD5");

    protected String algorithm_;
    protected String jcaName_;

    public DigestMethodImpl(String algorithm, DigestMethodParameterSpec params)
        throws InvalidAlgorithmParameterException, NoSuchAlgorithmException
    {
        if (params != null) {
            throw new InvalidAlgorithmParameterException("No parameters expected for " + algorithm);
        }
        algorithm_ = algorithm;
        jcaName_ = jcaName(algorithm);
    }

    public DigestMethodImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    private static String jcaName(String algorithm) throws NoSuchAlgorithmException {
        String name = algorithm == null ? null : JCA.get(algorithm);
        if (name == null) {
            throw new NoSuchAlgorithmException("Unsupported digest method " + algorithm);
        }
        return name;
    }

    protected void unmarshalAttributes(NamedNodeMap attrs, DOMCryptoContext context) throws MarshalException {
        super.unmarshalAttributes(attrs, context);
        algorithm_ = attribute(attrs, "Algorithm");
        try {
            jcaName_ = jcaName(algorithm_);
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

    public String getLocalName() {
        return "DigestMethod";
    }

    public String getAlgorithm() {
        return algorithm_;
    }

    public AlgorithmParameterSpec getParameterSpec() {
        return null;
    }

    public MessageDigest getMessageDigest() throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(jcaName_);
    }

    public byte[] digest(InputStream in) throws NoSuchAlgorithmException, IOException {
        MessageDigest md = getMessageDigest();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            md.update(buf, 0, n);
        }
        return md.digest();
    }
}
