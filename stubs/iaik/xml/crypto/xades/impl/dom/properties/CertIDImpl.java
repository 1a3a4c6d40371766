// Stand-in for the XAdES toolkit's CertIDImpl: xades:Cert of CertIDType (ETSI TS 101 903 v1.3.2, 7.2.2),
// CertDigest over the certificate's DER and IssuerSerial, optional URI attribute.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.DigestMethodImpl;
import iaik.xml.crypto.xades.CertID;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class CertIDImpl extends XadesDOMStructure implements CertID {

    private String uri_;

    private DigestAlgAndValueImpl certDigest_;

    private IssuerSerialImpl issuerSerial_;

    public CertIDImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public CertIDImpl(String uri, DigestMethodImpl digestMethod, byte[] digestValue, IssuerSerialImpl issuerSerial) {
        uri_ = uri;
        certDigest_ = new DigestAlgAndValueImpl(digestMethod, digestValue);
        certDigest_.setLocalName("CertDigest");
        issuerSerial_ = issuerSerial;
    }

    public CertIDImpl(String uri, X509Certificate cert, DigestMethodImpl digestMethod) {
        this(uri, new IssuerSerialImpl(cert.getIssuerX500Principal().getName(), cert.getSerialNumber()),
                digestMethod, new ByteArrayInputStream(EncapsulatedPKIData.der(cert::getEncoded)));
    }

    public CertIDImpl(String uri, IssuerSerialImpl issuerSerial, DigestMethodImpl digestMethod, InputStream cert) {
        this(uri, digestMethod, DigestAlgAndValueImpl.digestOf(digestMethod, cert), issuerSerial);
    }

    public String getLocalName() {
        return "Cert";
    }

    protected void marshalAttributes(DOMCryptoContext context, Element element) throws MarshalException {
        super.marshalAttributes(context, element);
        setAttribute(element, "URI", uri_);
    }

    protected void unmarshalAttributes(NamedNodeMap attributes, DOMCryptoContext context) throws MarshalException {
        super.unmarshalAttributes(attributes, context);
        uri_ = attribute(attributes, "URI");
    }

    protected void putChildStructure(DOMStructure child) throws MarshalException {
        super.putChildStructure(child);
        if (child instanceof DigestAlgAndValueImpl) {
            certDigest_ = (DigestAlgAndValueImpl) child;
        } else if (child instanceof IssuerSerialImpl) {
            issuerSerial_ = (IssuerSerialImpl) child;
        }
    }

    protected List getChildStructures() {
        List list = super.getChildStructures();
        list.add(certDigest_);
        list.add(issuerSerial_);
        return list;
    }
}
