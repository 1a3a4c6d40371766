// Stand-in for the XAdES toolkit's interface of the common part of the XAdES time-stamp properties (XAdESTimeStampType) (ETSI TS 101 903 v1.3.2).
package iaik.xml.crypto.xades;

import iaik.xml.crypto.xades.timestamp.TimeStampToken;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

public interface XAdESTimeStamp extends XMLStructure {
    boolean validate(XMLValidateContext context) throws XMLSignatureException;
    String getId();
    TimeStampToken getTimeStampToken();
}
