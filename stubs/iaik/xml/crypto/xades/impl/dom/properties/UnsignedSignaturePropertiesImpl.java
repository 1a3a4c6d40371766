// Stand-in for the XAdES toolkit's UnsignedSignaturePropertiesImpl: xades:UnsignedSignatureProperties
// (ETSI TS 101 903 v1.3.2, 6.2.2); one list in document order, new properties appended at the end.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.CertificateValues;
import iaik.xml.crypto.xades.RevocationValues;
import iaik.xml.crypto.xades.UnsignedSignatureProperties;
import iaik.xml.crypto.xades.dom.XadesDOMStructure;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class UnsignedSignaturePropertiesImpl extends ListStructure implements UnsignedSignatureProperties {

    public UnsignedSignaturePropertiesImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    /**
     * The lists hold counter-signatures, signature time-stamps, SigAndRefs/RefsOnly time-stamps and
     * archive time-stamps; every argument may be null.
     */
    public UnsignedSignaturePropertiesImpl(List counterSignatures, List signatureTimeStamps,
            CompleteCertificateRefsImpl ccr, CompleteRevocationRefsImpl crr, AttributeCertificateRefsImpl acr,
            AttributeRevocationRefsImpl arr, List refsTimeStamps, CertificateValuesImpl cv, RevocationValuesImpl rv,
            AttrAuthoritiesCertValuesImpl aacv, AttributeRevocationValuesImpl arv, List archiveTimeStamps,
            String id) {
        super(null, id);
        Object[] parts = {counterSignatures, signatureTimeStamps, ccr, crr, acr, arr, refsTimeStamps, cv, rv, aacv,
            arv, archiveTimeStamps};
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] instanceof List) {
                items_.addAll((List) parts[i]);
            } else if (parts[i] != null) {
                items_.add(parts[i]);
            }
        }
    }

    public String getLocalName() {
        return "UnsignedSignatureProperties";
    }

    /** Adds a property at the end; it is marshalled at once when this element is. */
    public void appendProperty(XadesDOMStructure property, DOMCryptoContext context) throws MarshalException {
        items_.add(property);
        if (state_ >= 1) {
            property.marshal(context, getNode(), null);
        }
    }

    public List getCounterSignatures() {
        return itemsOf(CounterSignatureImpl.class);
    }

    public List getSignatureTimeStamps() {
        return itemsOf(SignatureTimeStampImpl.class);
    }

    public List getArchiveTimeStamps() {
        return itemsOf(ArchiveTimeStampImpl.class);
    }

    public CertificateValues getCertificateValues() {
        List list = itemsOf(CertificateValuesImpl.class);
        list.removeAll(itemsOf(AttrAuthoritiesCertValuesImpl.class));
        return list.isEmpty() ? null : (CertificateValues) list.get(0);
    }

    public RevocationValues getRevocationValues() {
        List list = itemsOf(RevocationValuesImpl.class);
        list.removeAll(itemsOf(AttributeRevocationValuesImpl.class));
        return list.isEmpty() ? null : (RevocationValues) list.get(0);
    }
}
