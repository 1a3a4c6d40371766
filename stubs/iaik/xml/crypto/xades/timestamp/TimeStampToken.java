// Stand-in for the XAdES toolkit's TimeStampToken: what the info dialog shows of a time stamp.
package iaik.xml.crypto.xades.timestamp;

import java.security.cert.X509Certificate;
import java.util.Date;

public interface TimeStampToken {
    Date getTime();
    X509Certificate getTSACertificate();
}
