// Stand-in for the XAdES toolkit's EncapsulatedCRLValueImpl: xades:EncapsulatedCRLValue (ETSI TS 101 903
// v1.3.2, 7.6.2), base64 of the CRL's DER.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.EncapsulatedCRLValue;

import java.io.ByteArrayInputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class EncapsulatedCRLValueImpl extends EncapsulatedPKIData implements EncapsulatedCRLValue {

    private X509CRL crl_;

    public EncapsulatedCRLValueImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
        try {
            crl_ = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(value_));
        } catch (CertificateException | CRLException e) {
            throw new MarshalException("Bad EncapsulatedCRLValue: " + e.getMessage(), e);
        }
    }

    public EncapsulatedCRLValueImpl(X509CRL crl, String id, String encoding) {
        super(der(crl::getEncoded), id, encoding);
        crl_ = crl;
    }

    public String getLocalName() {
        return "EncapsulatedCRLValue";
    }

    public X509CRL getCRL() {
        return crl_;
    }
}
