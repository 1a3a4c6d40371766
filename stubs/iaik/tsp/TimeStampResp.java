// Stands in for the IAIK-TSP TimeStampResp (RFC 3161), read by BouncyCastle's TimeStampResponse.
package iaik.tsp;

import java.io.IOException;

import iaik.asn1.CodingException;
import org.bouncycastle.tsp.TSPException;
import org.bouncycastle.tsp.TimeStampResponse;

public class TimeStampResp {

    private final TimeStampResponse response;

    public TimeStampResp(byte[] der) throws CodingException {
        try {
            response = new TimeStampResponse(der);
        } catch (TSPException | IOException | RuntimeException e) {
            throw new CodingException("Not a TimeStampResp: " + e.getMessage());
        }
    }

    public PKIStatusInfo getPKIStatusInfo() {
        return new PKIStatusInfo(response.getStatus());
    }

    /** The token, or null when the response carries none. */
    public TimeStampToken getTimeStampToken() {
        return response.getTimeStampToken() == null ? null : new TimeStampToken(response.getTimeStampToken());
    }
}
