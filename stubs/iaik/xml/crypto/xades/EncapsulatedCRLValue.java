// Stand-in for the XAdES toolkit's interface of xades:EncapsulatedCRLValue (ETSI TS 101 903 v1.3.2).
package iaik.xml.crypto.xades;

import java.security.cert.X509CRL;
import javax.xml.crypto.XMLStructure;

public interface EncapsulatedCRLValue extends XMLStructure {
    X509CRL getCRL();
    String getId();
}
