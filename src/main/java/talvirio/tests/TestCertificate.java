/*
 * Downloads certificates from fixed HTTP addresses and parses each one as X.509. Each certificate
 * is registered as the only trusted certificate of a new iaik SimpleChainVerifier. A one-element
 * chain holding that same certificate is then verified, and the subject and issuer DNs are
 * printed. GetFromCerificate always returns null, so its callers learn of results only through
 * printed output and exceptions. The first download, parse or verification that throws ends main,
 * and the remaining addresses are skipped.
 */
package talvirio.tests;

import iaik.x509.SimpleChainVerifier;
import iaik.x509.X509ExtensionInitException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class TestCertificate {

    private static X509Certificate GetFromCerificate(String cert) throws X509ExtensionInitException, IOException, CertificateException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // A new verifier on each call keeps certificates trusted in earlier calls from affecting
        // this check.
        SimpleChainVerifier scv = new SimpleChainVerifier();
        X509Certificate[] chain = new X509Certificate[1];
        // create a URL from a string address
        URL url = new URL(cert);

        // open an connection to a URL
        URLConnection uc = url.openConnection();

        // get the InputStream from the connection
        InputStream is = uc.getInputStream();

        // generateCertificate reads a single certificate, DER or PEM encoded, from the response
        // stream.
        X509Certificate trusted = (X509Certificate) cf.generateCertificate(is);
        scv.addTrustedCertificate(trusted);

        chain[0] = trusted;
        // The chain's only element is the certificate that was just added as trusted.
        scv.verifyChain(chain);

        // The two DN strings are joined with no separator.
        System.out.println(trusted.getSubjectDN().toString() + trusted.getIssuerDN());

        return null;

    }

    public static void main(String[] args) throws Exception {
        TestCertificate.GetFromCerificate("http://certum.pl/upload_module/downloads/certum/certyfikaty/CA.cer");
        TestCertificate.GetFromCerificate("http://certum.pl/upload_module/downloads/certum/certyfikaty/level1.cer");
        TestCertificate.GetFromCerificate("http://certum.pl/upload_module/downloads/certum/certyfikaty/level2.cer");
        TestCertificate.GetFromCerificate("http://certum.pl/upload_module/downloads/certum/certyfikaty/level3.cer");
        TestCertificate.GetFromCerificate("http://certum.pl/upload_module/downloads/certum/certyfikaty/level4.cer");
        TestCertificate.GetFromCerificate("http://certum.pl/upload_module/downloads/certum/certyfikaty/vs.cer");
        TestCertificate.GetFromCerificate("http://certum.pl/upload_module/downloads/certum/certyfikaty/na.cer");
        // Fetches the same address as the first call a second time.
        TestCertificate.GetFromCerificate("http://certum.pl/upload_module/downloads/certum/certyfikaty/CA.cer");
    }
}
