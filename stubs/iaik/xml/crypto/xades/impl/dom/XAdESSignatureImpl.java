// Stand-in for the XAdES toolkit's XAdES signature: an XML signature that finds its xades:QualifyingProperties
// among its ds:Objects and appends unsigned properties (time-stamps, counter-signatures) after signing.
package iaik.xml.crypto.xades.impl.dom;

import iaik.xml.crypto.dsig.SignedInfoImpl;
import iaik.xml.crypto.dsig.XMLSignatureImpl;
import iaik.xml.crypto.xades.ArchiveTimeStamp;
import iaik.xml.crypto.xades.CounterSignature;
import iaik.xml.crypto.xades.QualifyingProperties;
import iaik.xml.crypto.xades.SignatureTimeStamp;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.dom.DOMExtensionContext;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;
import iaik.xml.crypto.xades.impl.dom.properties.CounterSignatureImpl;
import iaik.xml.crypto.xades.impl.dom.properties.QualifyingPropertiesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.UnsignedPropertiesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.UnsignedSignaturePropertiesImpl;
import iaik.xml.crypto.xades.impl.dom.properties.XAdESTimeStampImpl;

import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;

import org.w3c.dom.Node;

public class XAdESSignatureImpl extends XMLSignatureImpl implements XAdESSignature {

    public XAdESSignatureImpl(SignedInfoImpl signedInfo, KeyInfo keyInfo, List objects, String id,
            String signatureValueId) {
        super(signedInfo, keyInfo, objects, id, signatureValueId);
    }

    public XAdESSignatureImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(context, node);
    }

    /** The QualifyingProperties whose Target names this signature, else the first one found, else null. */
    public QualifyingProperties getQualifyingProperties() {
        QualifyingProperties first = null;
        for (Iterator it = getObjects().iterator(); it.hasNext();) {
            for (Iterator c = ((XMLObject) it.next()).getContent().iterator(); c.hasNext();) {
                Object o = c.next();
                if (o instanceof QualifyingProperties) {
                    QualifyingProperties qp = (QualifyingProperties) o;
                    if (getId() != null && ("#" + getId()).equals(qp.getTarget())) {
                        return qp;
                    }
                    first = first != null ? first : qp;
                }
            }
        }
        return first;
    }

    /** The UnsignedSignatureProperties, created (and marshalled) when missing. */
    private UnsignedSignaturePropertiesImpl unsignedSignatureProperties(DOMCryptoContext context)
            throws MarshalException, XMLSignatureException {
        QualifyingPropertiesImpl qp = (QualifyingPropertiesImpl) getQualifyingProperties();
        if (qp == null) {
            throw new XMLSignatureException("Signature has no QualifyingProperties");
        }
        if (context.getNamespacePrefix(XadesDOMStructure.XADES_NS, null) == null) {
            String p = qp.getNode().getPrefix();
            context.putNamespacePrefix(XadesDOMStructure.XADES_NS, p != null ? p : "");
        }
        if (context.getNamespacePrefix(XMLNS, null) == null) {
            String p = getNode().getPrefix();
            context.putNamespacePrefix(XMLNS, p != null ? p : "");
        }
        if (qp.getUnsignedProperties() == null) {
            qp.appendUnsignedProperties(new UnsignedPropertiesImpl(null, null, null), context);
        }
        UnsignedPropertiesImpl up = (UnsignedPropertiesImpl) qp.getUnsignedProperties();
        if (up.getUnsignedSignatureProperties() == null) {
            up.appendUnsignedSignatureProperties(new UnsignedSignaturePropertiesImpl(null, null, null, null, null,
                    null, null, null, null, null, null, null, null), context);
        }
        return (UnsignedSignaturePropertiesImpl) up.getUnsignedSignatureProperties();
    }

    public void appendSignatureTimeStamp(SignatureTimeStamp timeStamp, DOMExtensionContext context)
            throws MarshalException, XMLSignatureException {
        ((XAdESTimeStampImpl) timeStamp).timeStamp(unsignedSignatureProperties(context), this, context);
    }

    public void appendArchiveTimeStamp(ArchiveTimeStamp timeStamp, DOMExtensionContext context)
            throws MarshalException, XMLSignatureException {
        ((XAdESTimeStampImpl) timeStamp).timeStamp(unsignedSignatureProperties(context), this, context);
    }

    public void appendCounterSignature(CounterSignature counterSignature, DOMExtensionContext context)
            throws MarshalException, XMLSignatureException {
        unsignedSignatureProperties(context).appendProperty((CounterSignatureImpl) counterSignature, context);
    }
}
