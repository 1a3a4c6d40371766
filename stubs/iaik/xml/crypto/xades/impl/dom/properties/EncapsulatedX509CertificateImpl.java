// Stand-in for the XAdES toolkit's EncapsulatedX509CertificateImpl: xades:EncapsulatedX509Certificate
// (ETSI TS 101 903 v1.3.2, 7.6.1), base64 of the certificate's DER.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.EncapsulatedX509Certificate;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * Built from a certificate, it keeps that certificate and its DER; read from XML, it parses the
 * decoded bytes, and bad bytes give a MarshalException.
 */
public class EncapsulatedX509CertificateImpl extends EncapsulatedPKIData implements EncapsulatedX509Certificate {

    private X509Certificate certificate_;

    public EncapsulatedX509CertificateImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
        try {
            certificate_ = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(value_));
        } catch (CertificateException e) {
            throw new MarshalException("Bad EncapsulatedX509Certificate: " + e.getMessage(), e);
        }
    }

    public EncapsulatedX509CertificateImpl(X509Certificate certificate, String id, String encoding) {
        super(der(certificate::getEncoded), id, encoding);
        certificate_ = certificate;
    }

    public String getLocalName() {
        return "EncapsulatedX509Certificate";
    }

    public X509Certificate getX509Certificate() {
        return certificate_;
    }
}
