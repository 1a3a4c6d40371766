// Stand-in for the XAdES toolkit's CertificateValuesImpl: xades:CertificateValues (ETSI TS 101 903 v1.3.2,
// 7.6.1), EncapsulatedX509Certificate and OtherCertificate entries.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.CertificateValues;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class CertificateValuesImpl extends ListStructure implements CertificateValues {

    public CertificateValuesImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public CertificateValuesImpl(List certificates, String id) {
        super(certificates, id);
    }

    public String getLocalName() {
        return "CertificateValues";
    }

    /** Only the EncapsulatedX509Certificate entries. */
    public List getCertificates() {
        return itemsOf(EncapsulatedX509CertificateImpl.class);
    }
}
