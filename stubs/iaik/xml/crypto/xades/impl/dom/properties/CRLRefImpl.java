// Stand-in for the XAdES toolkit's CRLRefImpl: xades:CRLRef (ETSI TS 101 903 v1.3.2, 7.4.2), DigestAlgAndValue
// of the CRL and its CRLIdentifier; made only through the factory.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.DigestMethodImpl;
import iaik.xml.crypto.xades.CRLRef;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.X509CRL;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import org.w3c.dom.Node;

public class CRLRefImpl extends XadesDOMStructure implements CRLRef {

    private DigestAlgAndValueImpl digestAlgAndValue_;

    private CRLIdentifierImpl crlIdentifier_;

    public CRLRefImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public CRLRefImpl(X509CRL crl, DigestMethodImpl digestMethod, String uri) {
        this(new CRLIdentifierImpl(crl.getIssuerX500Principal().getName(), crl.getThisUpdate(), null, uri),
                digestMethod, new ByteArrayInputStream(EncapsulatedPKIData.der(crl::getEncoded)));
    }

    public CRLRefImpl(CRLIdentifierImpl crlIdentifier, DigestMethodImpl digestMethod, InputStream crl) {
        this(crlIdentifier, new DigestAlgAndValueImpl(digestMethod, DigestAlgAndValueImpl.digestOf(digestMethod, crl)));
    }

    public CRLRefImpl(CRLIdentifierImpl crlIdentifier, DigestAlgAndValueImpl digestAlgAndValue) {
        crlIdentifier_ = crlIdentifier;
        digestAlgAndValue_ = digestAlgAndValue;
        digestAlgAndValue_.setLocalName("DigestAlgAndValue");
    }

    public String getLocalName() {
        return "CRLRef";
    }

    protected void putChildStructure(DOMStructure child) throws MarshalException {
        super.putChildStructure(child);
        if (child instanceof DigestAlgAndValueImpl) {
            digestAlgAndValue_ = (DigestAlgAndValueImpl) child;
        } else if (child instanceof CRLIdentifierImpl) {
            crlIdentifier_ = (CRLIdentifierImpl) child;
        }
    }

    protected List getChildStructures() {
        List list = super.getChildStructures();
        list.add(digestAlgAndValue_);
        return addPresent(list, crlIdentifier_);
    }
}
