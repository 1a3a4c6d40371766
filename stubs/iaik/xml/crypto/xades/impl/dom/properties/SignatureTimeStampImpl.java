// Stand-in for the XAdES toolkit's SignatureTimeStampImpl: xades:SignatureTimeStamp (ETSI TS 101 903
// v1.3.2, 7.3), a time-stamp over the canonicalized ds:SignatureValue element.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.CanonicalizationMethodImpl;
import iaik.xml.crypto.xades.SignatureTimeStamp;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureException;

import org.w3c.dom.Node;

/**
 * Feeds the time-stamp the canonicalized SignatureValue element of the signature, and fails with
 * an XMLSignatureException when there is none.
 */
public class SignatureTimeStampImpl extends XAdESTimeStampImpl implements SignatureTimeStamp {

    public SignatureTimeStampImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public SignatureTimeStampImpl(List includes, CanonicalizationMethodImpl canonicalizationMethod, String id,
            String encoding) {
        super(includes, canonicalizationMethod, id, encoding);
    }

    public String getLocalName() {
        return "SignatureTimeStamp";
    }

    InputStream buildInput(DOMCryptoContext context) throws XMLSignatureException {
        Node signatureValue = signatureChild("SignatureValue");
        if (signatureValue == null) {
            throw new XMLSignatureException("Signature has no SignatureValue");
        }
        return new ByteArrayInputStream(canonicalize(c14nAlgorithm(), signatureValue));
    }
}
