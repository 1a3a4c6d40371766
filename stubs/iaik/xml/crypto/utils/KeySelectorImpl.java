// Stand-in for the IAIK XML security toolkit's KeySelectorImpl: the public key of the first
// certificate (X509Data) or KeyValue of the KeyInfo that fits the signature method.
package iaik.xml.crypto.utils;

import java.security.Key;
import java.security.KeyException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyValue;
import javax.xml.crypto.dsig.keyinfo.X509Data;

public class KeySelectorImpl extends KeySelector {

    private String failReason_;

    public KeySelectorImpl() {
    }

    public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method,
        XMLCryptoContext context) throws KeySelectorException
    {
        failReason_ = null;
        if (keyInfo == null) {
            failReason_ = "The signature has no KeyInfo.";
            return null;
        }
        String alg = method == null ? "" : method.getAlgorithm().toLowerCase();
        String type = alg.contains("ecdsa") ? "EC" : alg.contains("dsa") ? "DSA" : alg.contains("rsa") ? "RSA" : null;
        for (Object o : keyInfo.getContent()) {
            if (o instanceof X509Data) {
                for (Object c : ((X509Data) o).getContent()) {
                    if (c instanceof X509Certificate && fits(((X509Certificate) c).getPublicKey(), type)) {
                        return result(((X509Certificate) c).getPublicKey());
                    }
                }
            } else if (o instanceof KeyValue) {
                try {
                    PublicKey key = ((KeyValue) o).getPublicKey();
                    if (fits(key, type)) {
                        return result(key);
                    }
                } catch (KeyException e) {
                    throw new KeySelectorException(e);
                }
            }
        }
        failReason_ = "No key in KeyInfo fits the signature method " + alg + ".";
        return null;
    }

    private static boolean fits(PublicKey key, String type) {
        return type != null && type.equals(key.getAlgorithm());
    }

    private static KeySelectorResult result(final Key key) {
        return new KeySelectorResult() {
            public Key getKey() {
                return key;
            }
        };
    }

    public String getFailReason() {
        return failReason_;
    }
}
