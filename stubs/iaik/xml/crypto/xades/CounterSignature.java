// Stand-in for the XAdES toolkit's interface of xades:CounterSignature (ETSI TS 101 903 v1.3.2).
package iaik.xml.crypto.xades;

import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.XMLSignature;

public interface CounterSignature extends XMLStructure {
    XMLSignature getSignature();
}
