// Stand-in for the XAdES toolkit's interface of xades:SignaturePolicyId (ETSI TS 101 903 v1.3.2).
package iaik.xml.crypto.xades;

import java.util.List;
import javax.xml.crypto.Data;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

public interface SignaturePolicyId extends XMLStructure {
    ObjectIdentifier getSigPolicyId();
    List getSignaturePolicyQualifiers();
    boolean validate(XMLValidateContext context, Data policy) throws XMLSignatureException;
}
