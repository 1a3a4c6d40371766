// Stand-in for the XAdES toolkit's SigPolicyHashImpl: xades:SigPolicyHash (ETSI TS 101 903 v1.3.2, 7.2.3).
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.dsig.DigestMethodImpl;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

/**
 * A digest algorithm and value marshalled under the name SigPolicyHash.
 */
public class SigPolicyHashImpl extends DigestAlgAndValueImpl {

    public SigPolicyHashImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(context, node);
    }

    public SigPolicyHashImpl(DigestMethodImpl digestMethod, byte[] digestValue) {
        super(digestMethod, digestValue);
        setLocalName("SigPolicyHash");
    }
}
