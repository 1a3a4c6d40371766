// Stand-in for the XAdES toolkit's SigAndRefsTimeStampImpl: xades:SigAndRefsTimeStamp (ETSI TS 101 903 v1.3.2);
// made only through the factory, never by the signing code.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.CanonicalizationMethodImpl;
import iaik.xml.crypto.xades.SigAndRefsTimeStamp;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * A time-stamp under its own element name, whose four include checks all answer true.
 */
public class SigAndRefsTimeStampImpl extends XAdESTimeStampImpl implements SigAndRefsTimeStamp {

    public SigAndRefsTimeStampImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public SigAndRefsTimeStampImpl(List includes, CanonicalizationMethodImpl canonicalizationMethod, String id, String encoding) {
        super(includes, canonicalizationMethod, id, encoding);
    }

    public String getLocalName() {
        return "SigAndRefsTimeStamp";
    }

    boolean includesCompleteCertificateRefs() {
        return true;
    }

    boolean includesCompleteRevocationRefs() {
        return true;
    }

    boolean includesAttributeCertificateRefs() {
        return true;
    }

    boolean includesAttributeRevocationRefs() {
        return true;
    }
}
