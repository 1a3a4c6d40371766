// Stand-in for the XAdES toolkit's interface of xades:SignedSignatureProperties (ETSI TS 101 903 v1.3.2).
package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

public interface SignedSignatureProperties extends XMLStructure {
    SignaturePolicyIdentifier getSignaturePolicyIdentifier();
}
