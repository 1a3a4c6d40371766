// Stand-in for the IAIK XML security toolkit's ds:DigestMethod structure; digests through the JCA.
package iaik.xml.crypto.dsig;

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

import org.w3c.dom.Node;

public class DigestMethodImpl extends AlgorithmMethodImpl implements DigestMethod {

    private static final Map<String, String> JCA = Map.of(
        DigestMethod.SHA1, "SHA-1",
        "http://www.w3.org/2001/04/xmldsig-more#sha224", "SHA-224",
        DigestMethod.SHA256, "SHA-256",
        "http://www.w3.org/2001/04/xmldsig-more#sha384", "SHA-384",
        DigestMethod.SHA512, "SHA-512",
        "http://www.w3.org/2001/04/xmldsig-more#md5", "MD5");

    public DigestMethodImpl(String algorithm, DigestMethodParameterSpec params)
        throws InvalidAlgorithmParameterException, NoSuchAlgorithmException
    {
        if (params != null) {
            throw new InvalidAlgorithmParameterException("No parameters expected for " + algorithm);
        }
        setAlgorithm(algorithm);
    }

    public DigestMethodImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(context, node);
    }

    protected Map<String, String> jcaNames() {
        return JCA;
    }

    public String getLocalName() {
        return "DigestMethod";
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
