// Stands in for the IAIK-JCE X.509 attribute certificate (RFC 5755), read by BouncyCastle.
package iaik.x509.attr;

import java.io.IOException;
import java.security.cert.CertificateException;

import org.bouncycastle.cert.X509AttributeCertificateHolder;

/**
 * Any failure to read, checked or unchecked, becomes a CertificateException. getEncoded turns an
 * IOException into an IllegalStateException.
 */
public class AttributeCertificate {

    private final X509AttributeCertificateHolder holder;

    public AttributeCertificate(byte[] der) throws CertificateException {
        try {
            holder = new X509AttributeCertificateHolder(der);
        } catch (IOException | RuntimeException e) {
            throw new CertificateException("Cannot read attribute certificate: " + e.getMessage(), e);
        }
    }

    public byte[] getEncoded() {
        try {
            return holder.getEncoded();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
