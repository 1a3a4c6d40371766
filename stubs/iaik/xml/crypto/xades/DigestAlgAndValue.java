// Stand-in for the XAdES toolkit's interface of DigestAlgAndValueType (CertDigest, SigPolicyHash) (ETSI TS 101 903 v1.3.2).
package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.DigestMethod;

public interface DigestAlgAndValue extends XMLStructure {
    DigestMethod getDigestMethod();
    byte[] getDigestValue();
}
