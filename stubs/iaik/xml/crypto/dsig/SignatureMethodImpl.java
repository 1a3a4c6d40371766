// Stand-in for the IAIK XML security toolkit's ds:SignatureMethod structure; signs and verifies
// through the JCA (DSA/ECDSA in the r||s form of XML-DSig via the JDK's P1363 signature names).
package iaik.xml.crypto.dsig;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.spec.SignatureMethodParameterSpec;

import org.w3c.dom.Node;

public class SignatureMethodImpl extends AlgorithmMethodImpl implements SignatureMethod {

    private static final Map<String, String> JCA = new HashMap<>();

    static {
        String more = "http://www.w3.org/2001/04/xmldsig-more#";
        JCA.put(SignatureMethod.RSA_SHA1, "SHA1withRSA");
        JCA.put(more + "rsa-sha224", "SHA224withRSA");
        JCA.put(more + "rsa-sha256", "SHA256withRSA");
        JCA.put(more + "rsa-sha384", "SHA384withRSA");
        JCA.put(more + "rsa-sha512", "SHA512withRSA");
        JCA.put(more + "rsa-md5", "MD5withRSA");
        JCA.put(SignatureMethod.DSA_SHA1, "SHA1withDSAinP1363Format");
        JCA.put("http://www.w3.org/2009/xmldsig11#dsa-sha256", "SHA256withDSAinP1363Format");
        for (String h : new String[] {"1", "224", "256", "384", "512"}) {
            JCA.put(more + "ecdsa-sha" + h, "SHA" + h + "withECDSAinP1363Format");
        }
        JCA.put(SignatureMethod.HMAC_SHA1, "HmacSHA1");
        JCA.put(more + "hmac-sha256", "HmacSHA256");
        JCA.put(more + "hmac-sha384", "HmacSHA384");
        JCA.put(more + "hmac-sha512", "HmacSHA512");
    }

    protected SignatureMethodParameterSpec params_;

    public SignatureMethodImpl(String algorithm, SignatureMethodParameterSpec params)
        throws InvalidAlgorithmParameterException, NoSuchAlgorithmException
    {
        setAlgorithm(algorithm);
        params_ = params;
    }

    public SignatureMethodImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(context, node);
    }

    protected Map<String, String> jcaNames() {
        return JCA;
    }

    public String getLocalName() {
        return "SignatureMethod";
    }

    public AlgorithmParameterSpec getParameterSpec() {
        return params_;
    }

    public byte[] sign(Key key, byte[] data) throws XMLSignatureException {
        try {
            if (jcaName_.startsWith("Hmac")) {
                return mac(key, data);
            }
            if (!(key instanceof PrivateKey)) {
                throw new XMLSignatureException("A private key is needed for " + algorithm_);
            }
            Signature sig = Signature.getInstance(jcaName_);
            sig.initSign((PrivateKey) key);
            sig.update(data);
            return sig.sign();
        } catch (GeneralSecurityException e) {
            throw new XMLSignatureException(e);
        }
    }

    public boolean verify(Key key, byte[] data, byte[] signature) throws XMLSignatureException {
        try {
            if (jcaName_.startsWith("Hmac")) {
                return MessageDigest.isEqual(mac(key, data), signature);
            }
            if (!(key instanceof PublicKey)) {
                throw new XMLSignatureException("A public key is needed for " + algorithm_);
            }
            Signature sig = Signature.getInstance(jcaName_);
            sig.initVerify((PublicKey) key);
            sig.update(data);
            return sig.verify(signature);
        } catch (GeneralSecurityException e) {
            throw new XMLSignatureException(e);
        }
    }

    private byte[] mac(Key key, byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance(jcaName_);
        mac.init(key);
        return mac.doFinal(data);
    }
}
