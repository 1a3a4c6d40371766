// Stand-in for the XAdES toolkit's interface of xades:SigningTime (ETSI TS 101 903 v1.3.2).
package iaik.xml.crypto.xades;

import java.util.Date;
import javax.xml.crypto.XMLStructure;

public interface SigningTime extends XMLStructure {
    Date getSigningTime();
}
