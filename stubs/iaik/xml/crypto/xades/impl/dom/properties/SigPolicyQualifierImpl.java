// Stand-in for the XAdES toolkit's SigPolicyQualifierImpl: xades:SigPolicyQualifier (ETSI TS 101 903
// v1.3.2, 7.2.3), any content (SPURI, SPUserNotice); an empty list gives an empty element.
package iaik.xml.crypto.xades.impl.dom.properties;

import iaik.xml.crypto.xades.SigPolicyQualifier;

import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;

import org.w3c.dom.Node;

public class SigPolicyQualifierImpl extends AnyType implements SigPolicyQualifier {

    public SigPolicyQualifierImpl(DOMCryptoContext context, Node node) throws MarshalException {
        super(node);
        unmarshal(context);
    }

    public SigPolicyQualifierImpl(List content) {
        super(content);
    }

    public String getLocalName() {
        return "SigPolicyQualifier";
    }
}
