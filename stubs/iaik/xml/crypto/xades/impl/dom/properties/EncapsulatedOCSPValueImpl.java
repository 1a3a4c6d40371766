// Stand-in for the XAdES toolkit's EncapsulatedOCSPValueImpl: xades:EncapsulatedOCSPValue (ETSI TS 101 903
// v1.3.2, 7.6.2), base64 of an OCSP response; made only through the factory.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.x509.ocsp.OCSPResponse;
import iaik.xml.crypto.xades.EncapsulatedOCSPValue;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class EncapsulatedOCSPValueImpl extends EncapsulatedPKIData implements EncapsulatedOCSPValue {

    public EncapsulatedOCSPValueImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public EncapsulatedOCSPValueImpl(OCSPResponse response, String id, String encoding) {
        super(response.getEncoded(), id, encoding);
    }

    public String getLocalName() {
        return "EncapsulatedOCSPValue";
    }
}
