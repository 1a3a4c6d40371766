// Stand-in for the XAdES toolkit's interface of xades:OCSPRef (ETSI TS 101 903 v1.3.2).
package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;

public interface OCSPRef extends XMLStructure {
}
