// Stand-in for the XAdES toolkit's interface of xades:EncapsulatedX509Certificate (ETSI TS 101 903 v1.3.2).
package iaik.xml.crypto.xades;

import java.security.cert.X509Certificate;
import javax.xml.crypto.XMLStructure;

public interface EncapsulatedX509Certificate extends XMLStructure {
    X509Certificate getX509Certificate();
}
