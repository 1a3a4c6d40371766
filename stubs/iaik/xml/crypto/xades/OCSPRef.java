// Stand-in for the XAdES toolkit's interface of xades:OCSPRef (ETSI TS 101 903 v1.3.2).
package iaik.xml.crypto.xades;

import javax.xml.crypto.Data;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.XMLSignatureException;

public interface OCSPRef extends XMLStructure {
    OCSPIdentifier getOCSPIdentifier();
    DigestAlgAndValue getDigestAlgAndValue();
    Data getDigestInputData(XMLCryptoContext context) throws XMLSignatureException;
}
