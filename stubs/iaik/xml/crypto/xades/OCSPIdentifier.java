// Stand-in for the XAdES toolkit's interface of xades:OCSPIdentifier (ETSI TS 101 903 v1.3.2).
package iaik.xml.crypto.xades;

import java.util.Date;
import javax.xml.crypto.XMLStructure;

public interface OCSPIdentifier extends XMLStructure {
    ResponderID getResponderId();
    Date getProducedAt();
    String getURI();
}
