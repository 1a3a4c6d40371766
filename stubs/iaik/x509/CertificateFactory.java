// Stands in for the IAIK-JCE X.509 certificate factory: DER, PEM or bare Base64 text, parsed by
// the JDK's X.509 CertificateFactory.
package iaik.x509;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactorySpi;
import java.util.Base64;
import java.util.Collection;

public class CertificateFactory extends CertificateFactorySpi {

    private final java.security.cert.CertificateFactory x509;

    public CertificateFactory() {
        try {
            x509 = java.security.cert.CertificateFactory.getInstance("X.509");
        } catch (CertificateException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Bare Base64 (no PEM header) is decoded first; DER and PEM go to the JDK as they are. */
    private static InputStream decoded(InputStream in) throws CertificateException {
        try {
            byte[] data = in.readAllBytes();
            String text = new String(data, StandardCharsets.ISO_8859_1).trim();
            if (data.length > 0 && data[0] != 0x30 && !text.startsWith("-----BEGIN")) {
                data = Base64.getMimeDecoder().decode(text);
            }
            return new ByteArrayInputStream(data);
        } catch (IOException | IllegalArgumentException e) {
            throw new CertificateException("Cannot read certificate: " + e.getMessage(), e);
        }
    }

    @Override
    public Certificate engineGenerateCertificate(InputStream in) throws CertificateException {
        // This stub returns the JDK's own X509Certificate objects, unlike IAIK-JCE, whose factory
        // gives iaik.x509.X509Certificate instances.
        return x509.generateCertificate(decoded(in));
    }

    @Override
    public Collection<? extends Certificate> engineGenerateCertificates(InputStream in) throws CertificateException {
        return x509.generateCertificates(decoded(in));
    }

    @Override
    public CRL engineGenerateCRL(InputStream in) throws CRLException {
        // This stub returns the JDK's own X509CRL object, not an iaik.x509.X509CRL as IAIK-JCE
        // does.
        return x509.generateCRL(in);
    }

    @Override
    public Collection<? extends CRL> engineGenerateCRLs(InputStream in) throws CRLException {
        return x509.generateCRLs(in);
    }
}
