// Stand-in for the XAdES toolkit's interface of xades:CertificateValues (ETSI TS 101 903 v1.3.2).
package iaik.xml.crypto.xades;

import java.util.List;
import javax.xml.crypto.XMLStructure;

public interface CertificateValues extends XMLStructure {
    List getCertificates();
}
