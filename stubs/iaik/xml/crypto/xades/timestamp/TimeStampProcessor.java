// Stand-in for the XAdES toolkit's TimeStampProcessor: gets an RFC 3161 time-stamp token over some data.
// Its class name is the key under which the signing code puts a processor into the extension context.
package iaik.xml.crypto.xades.timestamp;

import javax.xml.crypto.Data;
import javax.xml.crypto.dsig.XMLSignatureException;

public interface TimeStampProcessor {
    TimeStampToken timeStamp(Data data) throws XMLSignatureException;
}
