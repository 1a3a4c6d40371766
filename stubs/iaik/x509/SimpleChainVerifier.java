// Stands in for the IAIK-JCE simple certificate chain verifier (JDK only): each certificate must be
// within its validity period and signed by the next one, and the chain must end at a trusted one.
package iaik.x509;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimpleChainVerifier {

    private final List<X509Certificate> trusted = new ArrayList<>();

    public SimpleChainVerifier() {
    }

    public void addTrustedCertificate(X509Certificate certificate) {
        trusted.add(certificate);
    }

    public void setTrustedCertificates(X509Certificate[] certificates) {
        trusted.clear();
        trusted.addAll(Arrays.asList(certificates));
    }

    /**
     * False when the chain does not end at a trusted certificate; CertificateException when a
     * certificate is out of its validity period or not signed by the next one.
     */
    public boolean verifyChain(X509Certificate[] chain) throws CertificateException {
        for (int i = 0; i < chain.length; i++) {
            chain[i].checkValidity();
            if (i + 1 < chain.length) {
                verify(chain[i], chain[i + 1]);
            }
        }
        X509Certificate last = chain[chain.length - 1];
        for (X509Certificate anchor : trusted) {
            if (anchor.equals(last)) {
                return true;
            }
        }
        for (X509Certificate anchor : trusted) {
            if (anchor.getSubjectX500Principal().equals(last.getIssuerX500Principal())) {
                verify(last, anchor);
                return true;
            }
        }
        return false;
    }

    private static void verify(X509Certificate certificate, X509Certificate issuer) throws CertificateException {
        if (!certificate.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())) {
            throw new CertificateException("Issuer of " + certificate.getSubjectX500Principal() + " is not the next certificate");
        }
        try {
            certificate.verify(issuer.getPublicKey());
        } catch (GeneralSecurityException e) {
            throw new CertificateException("Signature of " + certificate.getSubjectX500Principal() + " does not verify: " + e.getMessage(), e);
        }
    }
}
